/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.tools.services, an AR engine not served by any registry reachable here):
 * a device service the engine drives (the camera is one), with its life cycle.
 */
package com.wikitude.tools.services;

public interface PlatformService {

    enum State {
        STARTED, STOPPED
    }

    String getName();

    void onResume();

    /**
     * Starts the service.
     */
    void i();

    /**
     * Stops the service.
     */
    void d();

    /**
     * Pauses the service.
     */
    void g();

    /**
     * Whether the service is started.
     */
    boolean h();
}
