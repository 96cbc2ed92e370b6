/*
 * Holds a C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.fenlara.lib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.map2app.U5657419642306560A5724160613416960.permission.C2D_MESSAGE";
    }
}
