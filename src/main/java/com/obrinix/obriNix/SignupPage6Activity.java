/*
 * Lets the user choose whether to be matched with men or women, and confirms the choice in a
 * full-screen popup before opening the welcome slider. onCreate restores an earlier choice from
 * the session's "match_gender" value. If there is none, it disables the Next button. Tapping a
 * gender button stores the choice at once, highlights that button, resets the other and enables
 * Next. Next shows the popup with the chosen display word. Its cancel button only dismisses the
 * popup, and its next button opens SignupWelcomeSliderActivity.
 */
package com.obrinix.obriNix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.control.SessionManager;

import java.util.HashMap;

public class SignupPage6Activity extends Activity implements View.OnClickListener{
	
	private Button maleButton, femaleButton, nextButton;
	/**
	 * matchGender holds the stored value, "male" or "female", and matchGenderDisplay holds the
	 * word shown to the user, "men" or "women".
	 */
	private String matchGender, matchGenderDisplay;
	private HashMap<String, String> userDetailsHashMap;
	private Intent intent;
	private SessionManager session;
	private PopupWindow pw;
	private View.OnClickListener cancelFunction, nextFunction;
	private DisplayMetrics displayMetrics;
	private int screenWidth, screenHeight;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_page_6);		

		displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		screenWidth = displayMetrics.widthPixels; 
		screenHeight = displayMetrics.heightPixels;
		
		session = new SessionManager(getApplicationContext());
		// A null "match_gender" value means the user has not chosen a gender yet.
		userDetailsHashMap = session.getUserDetails();
		matchGender = userDetailsHashMap.get("match_gender");
		
		maleButton = (Button) findViewById(R.id.button_male);
		femaleButton = (Button) findViewById(R.id.button_female);
		nextButton = (Button) findViewById(R.id.button_next);

		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		//If user has chosen a match gender before, restore that selection
		if (matchGender != null)
		{
			// Any non-null value other than "male" is restored as the female selection.
			if (matchGender.equals("male"))
			{
				maleButtonSelected();
			}
			else //if female
			{
				femaleButtonSelected();
			}
		}
		else //disable the next button if user hasn't pressed either buttons
		{
			// Next starts disabled, so the popup cannot open while matchGenderDisplay is still
			// null.
			toggleNextButton(false);
		}

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) 
		{
		case R.id.button_male:
			// The choice is written to the session immediately, before the user confirms it in the
			// popup.
			session.storePreferenceMatchGender("male");
			maleButtonSelected();
			break;
		case R.id.button_female:
			session.storePreferenceMatchGender("female");
			femaleButtonSelected();
			break;
		case R.id.button_next:
			// For example, after a male selection the popup reads "you'll be matched with men",
			// with "men" in bold.
			genderMessage(matchGenderDisplay);
			break;
		default:
			break;
		}
	}

	@Override 
	public void onBackPressed() 
	{
		this.goBackPrevious();
	}

	public void goBackPrevious()
	{
		intent = new Intent(SignupPage6Activity.this, SignupPage5Activity.class);
		// CLEAR_TOP returns to the existing SignupPage5Activity in the back stack, if there is
		// one, instead of adding another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		finish();
		startActivity(intent);
		
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	/**
	 * Both buttons' backgrounds are set on each selection so only one of them ever looks selected.
	 */
	private void maleButtonSelected()
	{
		matchGender = "male";
		matchGenderDisplay = "men";
		
		maleButton.setBackgroundResource(R.drawable.btn_gender_selected);
		femaleButton.setBackgroundResource(R.drawable.btn_gender_unpress);
		toggleNextButton(true);
	}

	private void femaleButtonSelected()
	{
		matchGender = "female";
		matchGenderDisplay = "women";
		
		femaleButton.setBackgroundResource(R.drawable.btn_gender_selected);
		maleButton.setBackgroundResource(R.drawable.btn_gender_unpress);
		toggleNextButton(true);
	}

	/**
	 * True enables Next and gives it the active background; false disables it and gives it the
	 * disabled background.
	 */
	private void toggleNextButton(Boolean bool)
	{
		if (bool)
		{
			nextButton.setEnabled(true);
			nextButton.setBackgroundResource(R.drawable.btn_yes);	
		}
		else 
		{
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.btn_disable);	
		}    	
	}
	
	@SuppressWarnings("deprecation")
	private void genderMessage(String gender) {
        try {
            //We need to get the instance of the LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_gender_message,(LinearLayout) findViewById(R.id.popup_gender_message));
            // The popup fills the screen and is focusable, so it takes input while it is open.
            pw = new PopupWindow(layout, screenWidth, screenHeight, true);

            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
            
            TextView text = (TextView) layout.findViewById(R.id.gender_note);
            // The display word is inserted inside bold tags, and Html.fromHtml renders it.
            text.setText(Html.fromHtml("you'll be matched<br/>with <b>"+gender+"</b>"));
            
            Button cancel_exit = (Button) layout.findViewById(R.id.cancel_exit);
            Button next = (Button) layout.findViewById(R.id.next);

            cancel_exit.setOnClickListener(cancelFunction);
            next.setOnClickListener(nextFunction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	//cancel/exit button onClick functions
	{
		// Cancel only closes the popup; the selection and the stored session value stay as they
		// are.
		cancelFunction = new View.OnClickListener() {
		        public void onClick(View v) {
		        	pw.dismiss();
		        }
	    };
	}
	
	//next button onClick functions
    {
    	nextFunction = new View.OnClickListener() {
    		public void onClick(View v) {
    			pw.dismiss();

    			// Next finishes this page after starting the welcome slider, so Back from the
    			// slider does not return here.
    			intent = new Intent(SignupPage6Activity.this, SignupWelcomeSliderActivity.class);
    			startActivity(intent);
    			finish();

    			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    		}
    	};
    }

}
