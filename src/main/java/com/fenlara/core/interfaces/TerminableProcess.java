/*
 * Serializable contract for a process that can be told to stop and asked whether it is stopping.
 */
package com.fenlara.core.interfaces;

import java.io.Serializable;

public interface TerminableProcess extends Serializable {
    boolean isTerminating();
    void terminate();
}
