/*
 * Contract for a map whose type can be switched and read back by name.
 */
package com.fenlara.m2acore.maps.models;

public interface LMMap {

	void changeType(String mapType);

	String getType();
}
