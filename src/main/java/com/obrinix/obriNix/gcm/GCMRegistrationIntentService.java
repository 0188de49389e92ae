/*
 * Fetches a GCM token for the app's sender id and posts it to the backend under the logged-in
 * user's id, reporting progress through local broadcasts. IntentService runs onHandleIntent on a
 * worker thread, where registerGCM makes the blocking getToken call and then queues a Volley POST.
 * REGISTRATION_SUCCESS is broadcast as soon as the request is queued, before the server answers.
 * REGISTRATION_TOKEN_SENT follows only after a server response, and a failed request sends
 * nothing. An exception while getting the token or queuing the upload yields REGISTRATION_ERROR
 * instead.
 */
package com.obrinix.obriNix.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class GCMRegistrationIntentService extends IntentService {

    /**
     * Action names of the local broadcasts; listeners must register for these exact strings.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";
    public static final String REGISTRATION_TOKEN_SENT = "RegistrationTokenSent";

    SessionManager session;
    String id,userName;

    public GCMRegistrationIntentService() {

        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        registerGCM();
    }

    private void registerGCM() {

        Intent registrationComplete = null;
        String token;

        try {

            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // getToken blocks on the network, so it is called here on the IntentService worker
            // thread rather than on the main thread.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.w("GCMRegIntentService", "token received");

            sendRegistrationTokenToServer(token);

            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);

        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error");
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }

        // Both branches assign registrationComplete, so each handled intent broadcasts exactly one
        // of success or error.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationTokenToServer(final String token) {

        session = new SessionManager(getApplicationContext());

        HashMap<String, String> userDetails = session.getUserDetails();

        id = userDetails.get("id");
        userName = userDetails.get("name");

        // The user id from SessionManager is appended directly to URL_STORE_TOKEN to form the
        // endpoint.
        String url = AppConfig.URL_STORE_TOKEN + id;

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Volley calls this on the main thread after the server replies, so this
                        // broadcast can arrive after the service has already finished.
                        Intent registrationComplete = new Intent(REGISTRATION_TOKEN_SENT);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                params.put("token",token);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strRequest);
    }
}
