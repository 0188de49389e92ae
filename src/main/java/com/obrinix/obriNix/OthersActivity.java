package com.obrinix.obriNix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Menu's "others" screen: opens the user agreement. Back returns to the menu page of MainActivity.
 */
public class OthersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_others);

        setHeading("others");

        findViewById(R.id.button_user_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                goBackPrevious();
                break;
            case R.id.button_user_agreement:
                // This screen stays in the stack: UserAgreementActivity comes back to it with CLEAR_TOP.
                Intent intent = new Intent(OthersActivity.this, UserAgreementActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }
}
