/*
 * Intent extra keys shared by the launching builder and the AR activity, plus the path of the
 * world's entry page.
 */
package com.fenlara.wikitudelib;

import java.io.File;

public class WikitudeConstants {
    public static final String INTENT_POIS_LIST="pois_list";
    public static final String INTENT_POIS_JSON_LIST="pois_json_list";
    public final static String WORLD_URL = "4_PointOfInterest_3_MultiplePois"+ File.separator+"index.html";
}
