package com.fenlara.m2acore.maps.presenters;

/**
 * Implemented by the activity or parent fragment hosting a map, to hand its {@link MapPresenter} to the map
 */
public interface MapPresenterRecoverable {

    /**
     * Presenter the hosted map uses to drive its surrounding views.
     */
    MapPresenter getMapPresenter();
}
