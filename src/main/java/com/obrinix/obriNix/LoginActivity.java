/*
 * Shows an email and a password field and posts them on AppController's shared Volley queue. The
 * answer is parsed as JSON. If "error" reads as the text "false", name, id, gender and image go
 * into the session, MainActivity opens and this screen finishes. Otherwise the server's "message"
 * is toasted. Back and goBackPrevious both return to the EntryActivity already in the stack.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

/**
 * Logs in with email and password. On success the session is stored and MainActivity opens;
 * a refusal shows the server's message.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Reused for every navigation from this screen, including from the Volley success callback on
     * the main thread.
     */
    private Intent intent;
    private SessionManager session;
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new SessionManager(getApplicationContext());

        emailEditText = (EditText) findViewById(R.id.edit_text_email);
        passwordEditText = (EditText) findViewById(R.id.edit_text_password);

        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.button_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                // No check is made here, so empty or blank fields are posted as they are.
                logIn(emailEditText.getText().toString(), passwordEditText.getText().toString());
                break;
            case R.id.button_forgot_password:
                // This screen stays in the stack: ForgotPasswordActivity comes back to it with CLEAR_TOP.
                intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBackPrevious();
    }

    /**
     * CLEAR_TOP reuses the EntryActivity below and pops anything above it. The left-hand animation
     * mirrors the forward pull_in_right.
     */
    public void goBackPrevious() {
        intent = new Intent(LoginActivity.this, EntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Posts email and password to the login url
     * */
    private void logIn(final String email, final String password) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_LOG_IN, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString also turns a JSON boolean into text, so both false and
                            // "false" mean success, while "0" or any other value counts as an
                            // error. A missing "error" key throws and is only printed.
                            boolean error = !jObj.getString("error").equals("false");

                            if (!error) {
                                // All four fields are read before the call, so a missing field
                                // throws JSONException and the session is left unchanged.
                                session.createLoginSession(jObj.getString("name"), jObj.getString("id"),
                                        jObj.getString("gender"), jObj.getString("image"));

                                intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                                // Finishing keeps back from MainActivity from landing on the login
                                // form.
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            } else {
                                String errorMsg = jObj.getString("message");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Network and HTTP failures end here and are dropped, so the user sees no
                    // message.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                }) {

            // Volley calls this when it builds the POST body and sends the pairs form-url-encoded.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);

                return params;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
