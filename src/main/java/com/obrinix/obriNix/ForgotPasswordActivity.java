package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a password-reset request for an email address. On success it moves to
 * ResetPasswordActivity, or shows a suspension notice when the account's active code is "6".
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener{ 

	private Intent intent;
	private SessionManager session;
	// ************************ View variables *******************************
	private EditText emailEditText;
	private Button resetButton;
	// ************************ Instance variables ************************************ 
	// Screen width and height
	private int screenWidth;
	private int screenHeight;
	private DisplayMetrics displayMetrics;
	private int emailEditTextWidth;
	private String email;
	// Provides access to system services like InputMethodManager
	private InputMethodManager inputMethodManager;

	private PopupWindow pw;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_forgot_password);
		
		// Session manager
        session = new SessionManager(getApplicationContext());
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Get screen width, height
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		
		// Reference view variables to views in the layout		
		emailEditText = (EditText) findViewById(R.id.edit_text_email);
	    
	    // Dynamically change width of views
	    emailEditTextWidth = (int) Math.round(screenWidth * Constants.EMAIL_EDIT_TEXT_WIDTH_OF_SCREEN);
	    emailEditText.setWidth(emailEditTextWidth);
	    
	    // Creating editor instance to access android input method service like soft inputs
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Toggles the ime visibility
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
					InputMethodManager.HIDE_IMPLICIT_ONLY);
				
		// Mention all buttons to listen for clicks on the page
	    resetButton = (Button) findViewById(R.id.button_reset);
	    resetButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reset:
			
			email = emailEditText.getText().toString();
       	 	// The email is saved before the request is sent, so it is stored even when the server
       	 	// reports an error or the request fails.
       	 	session.storePreferenceEmail(email);
            forgotPassword(email);
		
			break;
		}

	}	
	
	@Override
    protected void onPause() {
        super.onPause();
        // Hides soft keyboard on moving away from the activity
        inputMethodManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
	}	
	
	@Override
    public void onBackPressed() {
		goBackPrevious();
	}
	
	public void goBackPrevious() {
        intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP returns to a LoginActivity already in the stack and removes everything above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // finish() only marks this activity for closing, so the startActivity call after it still
        // runs.
        finish();
        startActivity(intent);  
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);	
	}
	    
    /**
     * Requests a password reset for the given email
     * */
    private void forgotPassword(final String email) {

		// Creating string request
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConfig.URL_FORGOT_PASSWORD, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							// Any value other than the exact string "false" goes to the error
							// branch and shows the server's message.
							boolean error = !jObj.getString("error").equals("false");

							// Check for error node in json
							if (!error) {
								
								// if suspended, blocked, active code 6
								if (jObj.getString("active").equals(AppConfig.ACTIVE_FLAG)) {
									popupSuspension();

								} else {
									Intent intent = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
								}

							} else {

								// Error in forgot_password process, Get the
								// error message
								String errorMsg = jObj.getString("message");
								Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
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
				// Posting parameters to post url
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", email);

				return params;
			}

		};

		// Adding request to volley request queue
    	AppController.getInstance().addToRequestQueue(strReq);
    }
    
    
    /**
     * Profile suspended dialog.  
     */
    private void popupSuspension() {
    	try {
		    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup,
					(LinearLayout) findViewById(R.id.popup_layout));
			// This full-screen popup sets no background drawable. The OK button is the only
			// dismissal this class provides.
			pw = new PopupWindow(layout, screenWidth, screenHeight, true);
			// Display the popup in the center
			pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			// Popup text
			TextView popupText = (TextView) layout.findViewById(R.id.popup_text);			
			
			Button btnDismiss_1 = (Button) layout.findViewById(R.id.popup_button_1);
			Button btnDismiss_2 = (Button) layout.findViewById(R.id.popup_button_2);
			
			popupText.setText(getResources().getString(R.string.popup_suspended_message));
			// Only one button is shown: the OK button, which ends the session.
			btnDismiss_2.setVisibility(View.GONE);
			btnDismiss_1.setVisibility(View.VISIBLE);
			
			btnDismiss_1.setText(getResources().getString(R.string.popup_button_text_ok));
			btnDismiss_1.setOnClickListener(on_click_listener_popup_dismiss);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
  // On-Click listener on popup dismiss button
  	private View.OnClickListener on_click_listener_popup_dismiss = new View.OnClickListener() {		
  		@Override
  		public void onClick(View v) {
  			// pw is always set when this runs, because this listener is attached only inside
  			// popupSuspension after pw is created.
  			session.quitSession();
  			pw.dismiss();
  		}
  	};        	
} // End of class
