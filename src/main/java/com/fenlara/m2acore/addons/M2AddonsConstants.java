/*
 * Declares enums naming the supported addons and trackers, plus two platform identifier strings,
 * one meaning any platform.
 */
package com.fenlara.m2acore.addons;

public class M2AddonsConstants {

    public enum ADDONS_NAMES {
        wikitude, mapbox, googleAnalytics, localytics, musement, adjust
    }

    public enum TRACKER_NAMES {
        googleAnalytics, localytics,adjust
    }

    public static final String ANY_PLATFORM = "ANY";
    public static final String ANDROID_PLATFORM = "ANDROID";
}
