package com.fenlara.m2acore.maps.presenters;

/**
 * Presenter that drives the views around a map (toolbars, buttons, dialogs).
 * Map fragments retrieve it from their host through {@link MapPresenterRecoverable}.
 */
public interface MapPresenter {
}
