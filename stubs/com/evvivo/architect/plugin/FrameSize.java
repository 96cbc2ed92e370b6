/*
 * Stand-in for the AR SDK (com.evvivo.architect.plugin, an AR engine not served by any registry reachable here):
 * the size of a camera frame.
 */
package com.evvivo.architect.plugin;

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
