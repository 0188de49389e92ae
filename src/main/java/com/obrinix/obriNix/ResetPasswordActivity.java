/*
 * Lets a user who has a temporary password set a new one, then signs them in when the server
 * accepts it. onCreate reads the stored email from the session, sizes both password fields from
 * the screen width, schedules an information popup and wires the reset button. A click checks the
 * new password locally, and only a passing value reaches resetPassword, which POSTs email,
 * temporary password and new password through the shared Volley queue. A success reply stores the
 * returned id and name in the session, queues two follow-up POSTs with that id and replaces this
 * screen with MainActivity.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.model.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements View.OnClickListener{

    private EditText tempPasswordEditText;
    private EditText newPasswordEditText;
    private TextView forgotPasswordTextView;
    /**
     * Set by isPasswordValid only when a password fails, and shown on the new-password field
     * straight after; a later passing attempt leaves the old text here unused.
     */
    private String passwordError;
    private SessionManager session;
    private HashMap<String, String> userDetailsHashMap;
    private int passwordEditTextWidth;
    private Intent intent;
    private Button resetButton;
    private DisplayMetrics displayMetrics;

    private int screenWidth;
    private int screenHeight;

    /**
     * Created in popupReset during onCreate; its button dismisses it, and onDestroy dismisses it
     * again so the window does not outlive the activity.
     */
    private PopupWindow pw;

    private InputMethodManager inputMethodManager;

    private String email;
    private String tempPassword;
    private String newPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        session             = new SessionManager(getApplicationContext());

        userDetailsHashMap  = session.getUserDetails();
        // Read once at creation, so every reset attempt on this screen posts this same value even
        // if the session changes later.
        email                   = userDetailsHashMap.get("email");

        displayMetrics  = new DisplayMetrics();
        // Pixel size of the default display; the width sizes the password fields, and width and
        // height together size the full-screen popup.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth     = displayMetrics.widthPixels;
        screenHeight    = displayMetrics.heightPixels;

        tempPasswordEditText    = (EditText) findViewById(R.id.edit_text_temp_password);
        newPasswordEditText     = (EditText) findViewById(R.id.edit_text_new_password);

        // Math.round on a double gives a long, hence the int cast; if the constant were 0.8 on a
        // 1080-pixel-wide screen, each field would be 864 pixels wide.
        passwordEditTextWidth   = (int) Math.round(screenWidth * Constants.PASSWORD_EDIT_TEXT_WIDTH_OF_SCREEN);
        tempPasswordEditText.setWidth(passwordEditTextWidth);
        newPasswordEditText.setWidth(passwordEditTextWidth);

        // Only schedules the popup, which appears about a second later, so setup continues at
        // once.
        popupReset();

        resetButton         =  (Button) findViewById(R.id.button_reset);
        resetButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_reset:
                // Both fields are read at click time; the temporary password is sent as typed and
                // gets no local check.
                tempPassword = tempPasswordEditText.getText().toString();
                newPassword = newPasswordEditText.getText().toString();

                // A failing new password shows the error on its field and sends nothing, so the
                // user can fix it and click again.
                if (isPasswordValid(newPassword)) {
                    resetPassword(email, tempPassword, newPassword);
                } else {
                    newPasswordEditText.setError(passwordError);
                }
                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Hides the keyboard for each field's window, so it does not stay open over the next
        // screen.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(tempPasswordEditText.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        goBackPrevious();
    }

    public void goBackPrevious()
    {
        intent = new Intent(ResetPasswordActivity.this, ForgotPasswordActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing ForgotPasswordActivity in the task is brought
        // forward and the activities above it are cleared, instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        // Replaces the default animation for this switch, using the pull-in-left and
        // push-out-right pair.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private boolean isPasswordValid(String password)
    {
        // Needs a digit, a lowercase letter a to z, no whitespace and at least six characters:
        // abc123 passes, abc12 is too short, ABC123 has no lowercase letter and abc 123 fails on
        // the space.
        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=\\S+$).{6,}$";
        Pattern pattern;
        Matcher matcher;
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        if(matcher.matches())
        {
            return true;
        }
        else
        {
            passwordError = "at least 1 number and letter\nand 6 characters long";

            return false;
        }
    }

    /**
     * Only queues a POST and returns; Volley asks getParams for the body later, and the reply
     * arrives on the listeners, so no code after the queue call can rely on the outcome.
     */
    private void resetPassword(final String email,final String tempPassword,final String newPassword)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_RESET_PASSWORD,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jObj;
                        try
                        {
                            jObj = new JSONObject(response);
                            // Any value whose text is not exactly false counts as an error, and a
                            // missing error key throws JSONException into the catch below.
                            boolean error = !jObj.getString("error").equals("false");

                            if(!error)
                            {
                                // Both id and name are read before anything is stored, so a reply
                                // missing either goes to the catch with nothing written to the
                                // session.
                                String user_id = jObj.getString("id");
                                String user_name = jObj.getString("name");
                                session.storePreferenceId(user_id);
                                session.storePreferenceName(user_name);

                                // Both follow-up requests are queued before this screen finishes;
                                // their outcome is not awaited and does not change where the user
                                // goes.
                                couple_create(user_id);
                                matcher_create(user_id);

                                // This local intent shadows the field of the same name.
                                Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                            else
                            {
                                // The server's message is shown as sent; an error reply with no
                                // message key falls into the catch instead.
                                String errorMsg = jObj.getString("message");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            // Unparsable replies and network failures, handled below, both show
                            // the same retry text and leave the screen open for another try.
                            Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to reset url
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("temp_password", tempPassword);
                params.put("new_password", newPassword);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the user id to the create-matches url
     */
    private void couple_create(final String user_id)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREATE_MATCHES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jObj;
                try {
                    // The reply is parsed only as a JSON check and then dropped; a parse failure
                    // is printed, and the empty error listener ignores network failures, so
                    // callers get no signal either way.
                    jObj = new JSONObject(response);

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_id);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Posts the user id to the create-matchers url
     */
    private void matcher_create(final String user_id)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREATE_MATCHERS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONObject jObj;
                try {
                    // Same fire-and-forget handling as couple_create; the two differ only in the
                    // URL they post to.
                    jObj = new JSONObject(response);

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_id);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void popupReset()
    {
        try
        {
            LayoutInflater layoutInflater
                    = (LayoutInflater) ResetPasswordActivity.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            final View popupView = layoutInflater.inflate(R.layout.popup, (LinearLayout)findViewById(R.id.popup_layout));

            // Full screen and focusable, so while it shows it takes touches and the back key
            // before the activity does.
            pw = new PopupWindow(popupView, screenWidth, screenHeight, true);

            // Show the popup after a short delay
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Not on a screen already left with back, whose window is going away
                    if (!isFinishing()) pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                }
            }, 1000);

            TextView popupText = (TextView) popupView.findViewById(R.id.popup_text);
            Button popupcancelButton = (Button) popupView.findViewById(R.id.popup_button_1);
            Button popupokayButton = (Button) popupView.findViewById(R.id.popup_button_2);

            popupText.setText(getResources().getString(R.string.popup_reset_message));
            // Only the first of the two popup buttons stays visible, labelled with the ok text,
            // and it just dismisses the popup.
            popupcancelButton.setVisibility(View.VISIBLE);
            popupokayButton.setVisibility(View.GONE);

            popupcancelButton.setText(getResources().getString(R.string.popup_button_text_ok));
            popupcancelButton.setOnClickListener(on_click_listener_popup_dismiss);
        }
        catch (Exception e)
        {
            // Any failure while building the popup is printed, and the screen carries on without
            // it.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers popupReset failing before pw was assigned.
        if (pw != null) pw.dismiss();
    }

    private View.OnClickListener on_click_listener_popup_dismiss = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Used only by the popup's one visible button.
            pw.dismiss();
        }
    };
}
