/*
 * Single-method contract where implementers persist themselves through a no-argument store() with
 * no result.
 */
package com.fenlara.core.interfaces;

public interface Storable {
    void store();
}
