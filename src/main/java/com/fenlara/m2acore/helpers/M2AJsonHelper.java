/*
 * Serialises any list to a JSON array string, using a new Gson instance for each call.
 */
package com.fenlara.m2acore.helpers;

import com.google.gson.Gson;

import java.util.List;

public class M2AJsonHelper {

    public static String buildJsonStringFromItems(List<?> items) throws Exception {
        Gson gsonObj = new Gson();
        return gsonObj.toJson(items);
    }


}
