/*
 * Stand-in for com.google.android.gms.iid.InstanceID of Google Play Services, which is not served
 * here. Only what the app calls: getToken issues a random token per sender and scope, kept in this
 * install's preferences, so the same install keeps getting the same token.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences pref;

    private InstanceID(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "|" + scope;
        String token = pref.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            pref.edit().putString(key, token).commit();
        }
        return token;
    }
}
