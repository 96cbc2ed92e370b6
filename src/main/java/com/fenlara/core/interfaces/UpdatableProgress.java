/*
 * Contract for reporting progress to a display: set a maximum, increment, or push a count, a pair,
 * a range or a text.
 */
package com.fenlara.core.interfaces;

public interface UpdatableProgress {
    void updateGraphicProgressFromThread(int min, int max);

    void updateGraphicProgress(String p);

    void incrementProgress();

    void updateGraphicProgress(int n);

    void updateGraphicProgress(int progress, int max);

    void setMaxProgress(int i);
}
