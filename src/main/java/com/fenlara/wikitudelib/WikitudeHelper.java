/*
 * Declares an empty class with no members.
 */
package com.fenlara.wikitudelib;

public class WikitudeHelper {
}
