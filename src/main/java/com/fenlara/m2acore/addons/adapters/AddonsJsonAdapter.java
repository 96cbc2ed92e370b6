/*
 * Parses JSON text into addon descriptions with Gson, as one object or as a list. Each call makes
 * its own Gson instance and no state is kept between calls.
 */
package com.fenlara.m2acore.addons.adapters;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenlara.m2acore.addons.models.json.AddonJson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddonsJsonAdapter {


    public AddonJson adaptFromJson(String aJsonString) {
        AddonJson res = null;
        Gson gson = new Gson();
        res = gson.fromJson(aJsonString, AddonJson.class);
        return res;
    }

    public List<AddonJson> adaptListFromJson(@NonNull String aJsonString) {
        List<AddonJson> res = null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AddonJson elements instead of untyped maps.
        Type t = new TypeToken<ArrayList<AddonJson>>(){}.getType();
        res = gson.fromJson(aJsonString, t);
        return res;
    }



}
