/*
 * Stand-in for the AR SDK (com.evvivo.architect.plugin, an AR engine not served by any registry reachable here):
 * a plugin of an ArchitectView, which is handed each camera frame.
 */
package com.evvivo.architect.plugin;

public interface Plugin {
    void cameraFrameAvailable(Frame frame);
}
