/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play Services' GCM client,
 * which is not served here. Only what the app calls: the scope its tokens are asked for.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
