/*
 * First sign-up step: the user picks a gender, which is written to the session at once, and the
 * next button stays disabled until a choice exists. onCreate restores a stored choice, so coming
 * back to this screen keeps the highlight and leaves next enabled. Next moves forward to
 * SignupPage2Activity, and back returns to EntryActivity.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.obrinix.obriNix.control.SessionManager;

import java.util.HashMap;

public class SignupPage1Activity extends Activity implements View.OnClickListener{

    private Button maleButton;
    private Button femaleButton;
    private Button nextButton;
    private String gender;
    private SessionManager session;
    private HashMap<String, String> userDetailsHashMap;
    private Intent intent;
    private DisplayMetrics displayMetrics;

    private int screenWidth;
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_page_1);

        displayMetrics  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth     = displayMetrics.widthPixels;
        screenHeight    = displayMetrics.heightPixels;

        session             = new SessionManager(getApplicationContext());
        userDetailsHashMap  = session.getUserDetails();

        gender              = userDetailsHashMap.get("gender");

        maleButton          = (Button) findViewById(R.id.button_male);
        femaleButton        = (Button) findViewById(R.id.button_female);
        nextButton          = (Button) findViewById(R.id.button_next);

        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Any stored value other than male highlights the female button, so only a missing value
        // leaves next disabled.
        if(gender != null)
        {
            if(gender.equals("male"))
                maleButtonSelected();
            else
                femaleButtonSelected();
        }
        else
            toggleNextButton(false);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_male:
                // The session is written before the highlight changes, so the choice is kept even
                // if the user leaves without pressing next.
                session.storePreferenceGender("male");
                maleButtonSelected();
                break;

            case R.id.button_female:
                session.storePreferenceGender("female");
                femaleButtonSelected();
                break;

            case R.id.button_next:
                // No check is needed here: next only becomes clickable after one of the two
                // selection methods has enabled it.
                intent = new Intent(SignupPage1Activity.this,SignupPage2Activity.class);
                startActivity(intent);
                finish();

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBackPrevious();
    }

    private void goBackPrevious()
    {
        intent = new Intent(SignupPage1Activity.this, EntryActivity.class);
        // Clears any activities above an existing EntryActivity in the task instead of stacking a
        // new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Sets one button as selected and the other as unpressed, so exactly one looks chosen after
     * either method runs.
     */
    private void maleButtonSelected()
    {
        gender = "male";
        maleButton.setBackgroundResource(R.drawable.btn_gender_selected);
        femaleButton.setBackgroundResource(R.drawable.btn_gender_unpress);

        toggleNextButton(true);
    }

    private void femaleButtonSelected()
    {
        gender = "female";
        femaleButton.setBackgroundResource(R.drawable.btn_gender_selected);
        maleButton.setBackgroundResource(R.drawable.btn_gender_unpress);

        toggleNextButton(true);
    }

    /**
     * The enabled state and background change together, so the button's look always matches
     * whether it accepts clicks.
     */
    private void toggleNextButton(Boolean enable)
    {
        if(enable)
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
}
