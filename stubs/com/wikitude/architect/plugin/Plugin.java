/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect.plugin, an AR engine not served by any registry reachable here):
 * a plugin of an ArchitectView, which is handed each camera frame.
 */
package com.wikitude.architect.plugin;

public interface Plugin {
    void cameraFrameAvailable(Frame frame);
}
