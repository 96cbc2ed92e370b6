/*
 * Stand-in for Google Cloud Messaging's instance ID (play-services-gcm, a push service not served by any registry
 * reachable here). The push server cannot be reached, so it hands out a registration token derived from the app:
 * a SHA-1 of the app's package name, the sender and the scope. Like a token request it blocks, so it refuses the
 * main thread.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InstanceID {

    private final String packageName;

    private InstanceID(String packageName) {
        this.packageName = packageName;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext().getPackageName());
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        // Here the token is a local hash, the same on every call for the same inputs, whereas the
        // real one is issued by the push server.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((packageName + "|" + authorizedEntity + "|" + scope).getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                token.append(String.format("%02x", b & 0xff));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
