/*
 * When Google Play services reports a token change, starts GCMRegistrationIntentService to fetch a
 * new token and upload it again.
 */
package com.obrinix.obriNix.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
