/*
 * Stand-in for the Wikitude AR SDK (com.wikitude.architect, an AR engine not served by any registry reachable here):
 * the SDK's device helper (it names it "a").
 */
package com.wikitude.architect;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public final class a {

    private a() {
    }

    /**
     * Whether the device's natural orientation is landscape (so is the camera sensor's, relative to the screen):
     * the screen is landscape while unrotated or upside down, or portrait while turned by a quarter.
     */
    public static boolean e(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int orientation = context.getResources().getConfiguration().orientation;
        boolean unrotated = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        return (unrotated && orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (!unrotated && orientation == Configuration.ORIENTATION_PORTRAIT);
    }
}
