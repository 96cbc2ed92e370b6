/*
 * Plain shape that Gson fills from an addon's JSON: key, name, platform and a list of name/value
 * properties.
 */
package com.fenlara.m2acore.addons.models.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddonJson {

    public String key;
    public String name;
    public String platform;

    @SerializedName("properties")
    public List<PropertyJson> properties;

    public static class PropertyJson {
        public String name;
        public String value;
    }

}
