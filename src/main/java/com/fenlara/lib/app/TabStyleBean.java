/*
 * Holds a tab's style options and builds them from JSON: Builder turns the encoded options string
 * into an instance of the requested subclass, whether the string is passed directly or read from
 * the intent extra TabButton.EXTRA_OPTIONS, and TYPE maps each tab type to the activity it starts.
 */
package com.fenlara.lib.app;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.fenlara.lib.M2AMapActivity;
import com.fenlara.lib.wikitude.WikitudeMainActivity;
import com.fenlara.lib.widget.TabButton;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * The options of a tab (the "options" object of its entry in tabs/config.json), read with Gson by its subclasses.
 */
public class TabStyleBean {

    /**
     * The tab types of tabs/config.json ("type"), each with the screen it opens.
     */
    public enum TYPE {
        /**
         * Constant names must match the type strings exactly; home, categoryLink and list all open
         * HomeActivity.
         */
        home(HomeActivity.class),
        categoryLink(HomeActivity.class),
        list(HomeActivity.class),
        map(M2AMapActivity.class),
        faves(FavesActivity.class),
        weather(WeatherActivity.class),
        augReality(WikitudeMainActivity.class);

        private final Class mappedClass;

        TYPE(Class mappedClass) {
            this.mappedClass = mappedClass;
        }

        public Class getMappedClass() {
            return mappedClass;
        }
    }

    public TabStyleBean() {
    }

    public static class Builder {

        public <T extends TabStyleBean> T buildFromExtraOption(@NonNull Class<T> styleClass, @NonNull String encodedStyle) throws JsonSyntaxException {
            // Creates a new Gson for each call; a malformed string throws JsonSyntaxException to
            // the caller.
            return new GsonBuilder().create().fromJson(encodedStyle, styleClass);
        }

        public <T extends TabStyleBean> T buildFromIntent(@NonNull Class<T> styleClass, @NonNull Intent intent) throws JsonSyntaxException {
            // Stays null when the intent has no options extra, so callers get null rather than a
            // default style.
            T styleBean = null;
            String encodedStyle = intent.getStringExtra(TabButton.EXTRA_OPTIONS);
            if (encodedStyle != null) {
                styleBean = buildFromExtraOption(styleClass, encodedStyle);
            }
            return styleBean;
        }
    }
}
