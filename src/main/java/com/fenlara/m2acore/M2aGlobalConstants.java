/*
 * Holds a global mutable debug flag and an enum of media file kinds.
 */
package com.fenlara.m2acore;

public class M2aGlobalConstants {
    public static boolean IS_IN_DEBUG=false;
    public enum FILE_TYPE{
        image,audio,video
    }
}
