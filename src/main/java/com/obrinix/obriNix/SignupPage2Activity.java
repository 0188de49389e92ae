/*
 * Second sign-up step: the user sets a birthday and must accept the terms before moving on.
 * onCreate loads stored day, month and year strings into the date picker and starts with next
 * disabled. Ticking the checkbox, or pressing okay in the terms popup opened from the terms text,
 * enables next; unticking disables it. Next writes the picked date back to the session and opens
 * SignupPage3Activity, while back returns to SignupPage1Activity.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.control.SessionManager;

import java.util.HashMap;

public class SignupPage2Activity extends Activity implements View.OnClickListener{

    private DatePicker birthdayDatePicker;
    private Button nextButton;
    private CheckBox termsCheckBox;
    private TextView termsTextView;
    private SessionManager session;
    private HashMap<String, String> userDetailsHashMap;
    private Intent intent;
    private DisplayMetrics displayMetrics;

    private PopupWindow pw;

    /**
     * The month uses DatePicker numbering, 0 for January to 11 for December, both when it is
     * loaded and when it is stored.
     */
    private int day;
    private int month;
    private int yr;

    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_page_2);

        displayMetrics  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth     = displayMetrics.widthPixels;
        screenHeight    = displayMetrics.heightPixels;

        session             = new SessionManager(getApplicationContext());
        userDetailsHashMap  = session.getUserDetails();
        // Each stored value must be a decimal integer string; a missing or non-numeric value makes
        // Integer.valueOf throw here.
        day                 = Integer.valueOf(userDetailsHashMap.get("day"));
        month               = Integer.valueOf(userDetailsHashMap.get("month"));
        yr                  = Integer.valueOf(userDetailsHashMap.get("yr"));

        birthdayDatePicker  = (DatePicker) findViewById(R.id.datepicker_birthday);
        // The null listener means date changes are not tracked as they happen; the picker is read
        // only when next is pressed.
        birthdayDatePicker.init(yr, month, day, null);

        termsCheckBox   = (CheckBox) findViewById(R.id.checkbox_terms);
        termsCheckBox.setOnClickListener(this);

        termsTextView   = (TextView) findViewById(R.id.textview_terms);
        termsTextView.setOnClickListener(this);

        nextButton      = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        // Next starts disabled on every creation, whatever the checkbox shows; only a checkbox
        // click or the popup's okay enables it.
        nextButton.setBackgroundResource(R.drawable.btn_disable);
        nextButton.setEnabled(false);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.textview_terms:
                popupTermsMessage();
                break;

            case R.id.checkbox_terms:
                // The click has already toggled the box, so this reads its new state.
                if(termsCheckBox.isChecked())
                {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.btn_yes);
                }
                else
                {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_disable);
                }
                break;

            case R.id.button_next:
                day     = birthdayDatePicker.getDayOfMonth();
                month   = birthdayDatePicker.getMonth();
                yr      = birthdayDatePicker.getYear();

                // The order is month, day, year; picking 5 March 2000 stores 2, 5 and 2000, since
                // March is month 2.
                session.storePreferenceBirthday(String.valueOf(month), String.valueOf(day), String.valueOf(yr));

                intent = new Intent(SignupPage2Activity.this,SignupPage3Activity.class);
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

    public void goBackPrevious(){
        intent = new Intent(SignupPage2Activity.this, SignupPage1Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    private void popupTermsMessage(){
        try{
            LayoutInflater layoutInflater
                    = (LayoutInflater) SignupPage2Activity.this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);

            final View popupView = layoutInflater.inflate(R.layout.popup_user_agreement, (LinearLayout)findViewById(R.id.popup_terms));

            // A new popup is built on every tap of the terms text, and pw keeps only the latest
            // one.
            pw = new PopupWindow(popupView, screenWidth, screenHeight, true);
            pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            Button okayButton = (Button) popupView.findViewById(R.id.button_okay);

            okayButton.setOnClickListener(okayPopup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * setChecked does not fire the checkbox's click listener, so okay closes the popup, ticks the
     * box and enables next itself, reaching the same state a tick gives.
     */
    private View.OnClickListener okayPopup = new View.OnClickListener(){
        public void onClick(View v){

            pw.dismiss();

            termsCheckBox.setChecked(true);

            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.btn_yes);

        }
    };

}
