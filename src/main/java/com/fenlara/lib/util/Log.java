/*
 * Thin logging wrapper that forwards each level to M2ALog with the caller's tag; single-argument
 * overloads use the fixed app tag instead.
 */
package com.fenlara.lib.util;

import com.fenlara.m2acore.helpers.M2ALog;

public class Log {

    /**
     * Tag used by the overloads that take no tag of their own.
     */
    private static final String TAG = "Map2App";

    /**
     * debug
     */
    public static void d ( String innerTag, String log ) {
        M2ALog.d(innerTag, log);
    }

    public static void i ( String innerTag, String log ) {
        M2ALog.i(innerTag, log);
    }

    public static void w ( String innerTag, String log, Exception e ) {
        M2ALog.w( innerTag, log);
    }

    /**
     * warnings
     */
    public static void w ( String innerTag, String log ) {
        M2ALog.w( innerTag, log);
    }

    public static void w (String log ) {
        M2ALog.w( TAG, log );
    }

    /**
     * errors
     */
    public static void e ( String innerTag, String log ) {
        M2ALog.e( innerTag, log);
    }

    public static void e ( String log ) {
        M2ALog.e( TAG, log );
    }


}
