/*
 * Tells whether the device runs Android Gingerbread, API level 9, or later.
 */
package com.fenlara.lib.imageutil;

import android.os.Build;

public class Utils {

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
