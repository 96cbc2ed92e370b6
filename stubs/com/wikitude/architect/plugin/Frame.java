/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect.plugin, an AR engine not served by any registry reachable here):
 * a camera frame handed to the registered plugins.
 */
package com.wikitude.architect.plugin;

public class Frame {
    private final byte[] data;
    private final FrameSize size;

    public Frame(byte[] data, FrameSize size) {
        this.data = data;
        this.size = size;
    }

    public byte[] getData() {
        return data;
    }

    public FrameSize getSize() {
        return size;
    }
}
