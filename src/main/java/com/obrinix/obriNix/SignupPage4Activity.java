/*
 * Checks the trimmed name and email on Next, shows a required error on the first one that is empty
 * and otherwise saves both in the session preferences. It then moves to page 5 and finishes, or
 * goes back to page 3.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrinix.obriNix.control.SessionManager;

/**
 * Sign-up page 4: name and email, both required, stored in the session for the sign-up at the crop step.
 */
public class SignupPage4Activity extends Activity implements View.OnClickListener {

    private EditText nameEditText;
    private EditText emailEditText;
    private Button nextButton;
    private SessionManager session;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_page_4);

        session = new SessionManager(getApplicationContext());

        nameEditText = (EditText) findViewById(R.id.edit_text_name);
        emailEditText = (EditText) findViewById(R.id.edit_text_email);

        nextButton = (Button) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // Trimming makes whitespace-only input count as empty.
                String name = nameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();

                // Name is checked first, so if both fields are empty only the name shows an error
                // on this click.
                if (name.isEmpty()) {
                    nameEditText.setError(getString(R.string.signup_page_4_required));
                } else if (email.isEmpty()) {
                    emailEditText.setError(getString(R.string.signup_page_4_required));
                } else {
                    session.storePreferenceName(name);
                    session.storePreferenceEmail(email);

                    intent = new Intent(SignupPage4Activity.this, SignupPage5Activity.class);
                    startActivity(intent);
                    // Page 4 leaves the stack, so what was typed here is not kept on the screen
                    // once it is left.
                    finish();

                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        goBackPrevious();
    }

    /**
     * With CLEAR_TOP, an existing page 3 in the task is brought back and what lies above it is
     * cleared. If none is there, a new one starts.
     */
    public void goBackPrevious() {
        intent = new Intent(SignupPage4Activity.this, SignupPage3Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
}
