package com.fenlara.lib;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers, as a device does for an ordinary intent, that a child activity of an ActivityGroup is no SDK sandbox activity
 * (Robolectric's package manager cannot answer the question on SDK 35).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false, whatever the intent, so a group's child activity starts the ordinary way
        // instead of asking the package manager.
        return false;
    }
}
