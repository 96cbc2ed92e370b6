/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect.plugin, an AR engine not served by any registry reachable here):
 * the size of a camera frame.
 */
package com.wikitude.architect.plugin;

public class FrameSize {
    private final int width;
    private final int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
