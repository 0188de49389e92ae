package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Welcome after the sign-up pages; leads on to the camera for the first photo. CameraActivity
 * comes back here on cancel or permission denial.
 */
public class SignupWelcomeSliderActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_welcome_slider);
        findViewById(R.id.button_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                Intent intent = new Intent(SignupWelcomeSliderActivity.this, CameraActivity.class);
                // "setup" sends the crop step on to MainActivity and the camera's cancel back here
                intent.putExtra("sourceActivity", "setup");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }
}
