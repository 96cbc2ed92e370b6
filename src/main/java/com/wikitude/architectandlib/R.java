package com.wikitude.architectandlib;

/**
 *
 * Auto-generated file stating all resource IDs the SDK uses.
 *
 */
public final class R {
    public final static class string {
        public final static int app_name = 0x7f0700f1;
    }
}
