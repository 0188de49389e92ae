/*
 * Third sign-up step: the user picks a password, which must match the pattern in isPasswordValid
 * before it is stored in the session. The keyboard is forced open when the screen is created and
 * hidden when it pauses. A valid password moves on to SignupPage4Activity, and back returns to
 * SignupPage2Activity.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.model.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignupPage3Activity extends Activity implements View.OnClickListener{

    private EditText newPasswordEditText;
    private String newPassword;
    private Button nextButton;
    private SessionManager session;
    private Intent intent;
    /**
     * Set only when validation fails, then shown on the field.
     */
    private String passwordError;
    private int passwordEditTextWidth;
    private DisplayMetrics displayMetrics;

    private int screenWidth;
    private int screenHeight;

    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_page_3);

        displayMetrics  = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth     = displayMetrics.widthPixels;
        screenHeight    = displayMetrics.heightPixels;

        session             = new SessionManager(getApplicationContext());

        newPasswordEditText = (EditText) findViewById(R.id.edit_text_new_password);
        passwordEditTextWidth = (int) Math.round(screenWidth * Constants.PASSWORD_EDIT_TEXT_WIDTH_OF_SCREEN);
        newPasswordEditText.setWidth(passwordEditTextWidth);

        // Force the soft keyboard to show
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden on purpose, which is why onPause
        // hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        nextButton          = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_next:
                // Read once per click; nothing is stored until the value passes the check.
                newPassword = newPasswordEditText.getText().toString();

                if(isPasswordValid(newPassword))
                {
                    // Written to the session before the next screen starts.
                    session.storePreferenceNewPassword(newPassword);

                    intent = new Intent(SignupPage3Activity.this,SignupPage4Activity.class);
                    startActivity(intent);
                    finish();

                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                else
                {
                    newPasswordEditText.setError(passwordError);
                }

                break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Uses the field's window token to hide the forced keyboard when the screen leaves the
        // foreground.
        inputMethodManager.hideSoftInputFromWindow(newPasswordEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        goBackPrevious();
    }

    public void goBackPrevious()
    {
        intent = new Intent(SignupPage3Activity.this, SignupPage2Activity.class);
        // Clears any activities above an existing SignupPage2Activity instead of starting another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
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
}
