package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrinix.obriNix.control.SessionManager;

/**
 * Launcher: a logged-in user goes straight on to MainActivity, anyone else chooses log in or sign up.
 */
public class EntryActivity extends Activity implements View.OnClickListener {

    private Intent intent;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            intent = new Intent(EntryActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_entry);
        findViewById(R.id.button_login).setOnClickListener(this);
        findViewById(R.id.button_signup).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                intent = new Intent(EntryActivity.this, LoginActivity.class);
                break;
            case R.id.button_signup:
                intent = new Intent(EntryActivity.this, SignupPage1Activity.class);
                break;
        }
        // This screen stays in the stack: login and sign-up page 1 come back to it with CLEAR_TOP.
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
