/*
 * Marker interface that extends Storable without adding any methods.
 */
package com.fenlara.core.interfaces;

public interface DbStorable extends Storable {
}
