/*
 * Shows and edits two sound-alert settings, one for matches and one for messages, each as an
 * on/off pair of buttons. On creation it posts the session user id to AppConfig.URL_GET_ME. It
 * paints each pair from the values that come back, and only then shows the preferences panel in
 * place of a spinning loader. Each later switch tap repaints its pair at once, updates the
 * matching string field and posts both current values to AppConfig.URL_UPDATE_ALERT. The buttons
 * and fields therefore change before the server replies and are not rolled back if the upload
 * fails.
 */
package com.obrinix.obriNix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsActivity extends BaseActivity {
    LinearLayout loaderView, preferences;
    /**
     * Each holds "on" or "off" once the load response has been read, and they are null before
     * that; onClick sends both together.
     */
    String alertMatchSwitch, alertMessageSwitch;
    SessionManager session;
    Button alertOnMatchButton, alertOffMatchButton, alertOnMessageButton, alertOffMessageButton;
    /**
     * The session user's id, read once in onCreate and sent as the "id" parameter of both
     * requests.
     */
    String id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.alerts_view);
        // Must follow setContentView, because setHeading looks up the header views in this layout
        // and registers backButton with this activity's onClick.
        super.setHeading("alert preferences");

        //get user info
        session = new SessionManager(getApplicationContext());
        id = session.getUserDetails().get("id");

        loaderView = (LinearLayout) findViewById(R.id.loaderView);
        ImageView loader = (ImageView) findViewById(R.id.loader);

        // Pivots at half the view's own width and height, so the loader spins around its centre; a
        // linear interpolator, 2000 ms per turn and infinite repeats give a steady, endless spin.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(2000);
        loader.setAnimation(rotate);
        loader.startAnimation(rotate);

        alertOnMatchButton = (Button) findViewById(R.id.alertOnMatchButton);
        alertOnMatchButton.setOnClickListener(this);
        alertOffMatchButton = (Button) findViewById(R.id.alertOffMatchButton);
        alertOffMatchButton.setOnClickListener(this);

        alertOnMessageButton = (Button) findViewById(R.id.alertOnMessageButton);
        alertOnMessageButton.setOnClickListener(this);
        alertOffMessageButton = (Button) findViewById(R.id.alertOffMessageButton);
        alertOffMessageButton.setOnClickListener(this);

        preferences = (LinearLayout) findViewById(R.id.preferences);

        // Called last, once every button and panel field is bound, because the response callbacks
        // write to them.
        loadAlertSettings(id);

    }

    /**
     * One shared listener handles the four switch buttons registered here and the backButton
     * registered by BaseActivity.setHeading.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alertOnMatchButton:
                // The selected drawable marks the chosen half of the pair and the unpress drawable
                // marks the other half.
                alertOnMatchButton.setBackgroundResource(R.drawable.btn_gender_selected);
                alertOffMatchButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                alertMatchSwitch = "on";
                break;
            case R.id.alertOffMatchButton:
                alertOnMatchButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                alertOffMatchButton.setBackgroundResource(R.drawable.btn_gender_selected);
                alertMatchSwitch = "off";
                break;
            case R.id.alertOnMessageButton:
                alertOnMessageButton.setBackgroundResource(R.drawable.btn_gender_selected);
                alertOffMessageButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                alertMessageSwitch = "on";
                break;
            case R.id.alertOffMessageButton:
                alertOnMessageButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                alertOffMessageButton.setBackgroundResource(R.drawable.btn_gender_selected);
                alertMessageSwitch = "off";
                break;
            case R.id.backButton:
                goBackPrevious();
                // Returns early so that leaving the screen does not post an upload.
                return;
        }
        // Both switches are sent together on every switch click, so each request carries the full pair.
        uploadAlertSettings(id, alertMatchSwitch, alertMessageSwitch);
    }

/**
 * Volley calls getParams when it builds the POST body, so the id is captured as a final parameter
 * for the anonymous request.
 */
private void loadAlertSettings(final String id){
    StringRequest strReq = new StringRequest(Request.Method.POST,
            AppConfig.URL_GET_ME, new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObj = new JSONObject(response);
                //read settings for match notification
                alertMatchSwitch = jObj.getString("user_soundSwitch1");
                // Any value other than exactly "off" is treated as on. For example, "yes" or ""
                // paints the on button and stores "on", so the field always ends up holding one of
                // the two words.
                if (alertMatchSwitch.equals("off")) {
                    //turn off
                    alertOnMatchButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                    alertOffMatchButton.setBackgroundResource(R.drawable.btn_gender_selected);
                    alertMatchSwitch = "off";
                } else {
                    //turn on
                    alertOnMatchButton.setBackgroundResource(R.drawable.btn_gender_selected);
                    alertOffMatchButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                    alertMatchSwitch = "on";
                }
                //read settings for message notification
                alertMessageSwitch = jObj.getString("user_soundSwitch2");
                if (alertMessageSwitch.equals("off")) {
                    //turn off
                    alertOnMessageButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                    alertOffMessageButton.setBackgroundResource(R.drawable.btn_gender_selected);
                    alertMessageSwitch = "off";
                } else {
                    //turn on
                    alertOnMessageButton.setBackgroundResource(R.drawable.btn_gender_selected);
                    alertOffMessageButton.setBackgroundResource(R.drawable.btn_gender_unpress);
                    alertMessageSwitch = "on";
                }
                // This runs only after a parsed response. On a JSON or network error the loader
                // goes, the preferences stay hidden and a message shows.
                preferences.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.GONE);

            } catch (JSONException e) {
                // JSON error
                e.printStackTrace();
                loaderView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            loaderView.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
        }
    }) {
        @Override
        protected Map<String, String> getParams() {
            // Posting params
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            return params;
        }
    };
    AppController.getInstance().addToRequestQueue(strReq);
    // Runs right after enqueueing but still before any callback, because Volley delivers responses
    // on the main thread after this method returns; so the callbacks' later visibility changes
    // win.
    loaderView.setVisibility(View.VISIBLE);
    preferences.setVisibility(View.GONE);
}

    /**
     * Fire-and-forget upload: the buttons were already repainted in onClick, and a failure only
     * shows a toast.
     */
    private void uploadAlertSettings(final String id, final String soundSwitch1,
                                     final String soundSwitch2) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_UPDATE_ALERT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The body is parsed only to confirm it is valid JSON; its content is not
                    // used.
                    JSONObject jObj = new JSONObject(response);

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("soundSwitch1", soundSwitch1);
                params.put("soundSwitch2", soundSwitch2);
                return params;
            }

        };

        // Unlike the load request, this one is enqueued with the tag "req_upload".
        AppController.getInstance().addToRequestQueue(strReq, "req_upload");
    }

}
