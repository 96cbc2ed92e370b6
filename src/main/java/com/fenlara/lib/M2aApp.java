package com.fenlara.lib;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.fenlara.lib.util.GraphicUtils;

/**
 * The application: keeps the instance the app reaches from everywhere, the content language and whether the app is running.
 */
public class M2aApp extends Application {

    /**
     * Stays null until onCreate runs, so getInstance() returns null before that.
     */
    private static M2aApp instance;

    private String language;
    private boolean appRunning = false;

    public static M2aApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Set up once per process, before any activity starts and loads images.
        GraphicUtils.initImageLoader(this);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isAppRunning() {
        return appRunning;
    }

    public void setAppRunning(boolean appRunning) {
        this.appRunning = appRunning;
    }
}
