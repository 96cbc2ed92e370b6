/*
 * Stand-in for Google Cloud Messaging (play-services-gcm, a push service not served by any registry reachable here):
 * only the scope a registration token for GCM messages is asked with.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
