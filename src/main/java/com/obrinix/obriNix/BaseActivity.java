/*
 * Gives its screens a shared header with a heading and a back button, sized from the screen width,
 * and sends both that button and the system back key to MainActivity as the start of a new,
 * cleared task. It declares View.OnClickListener without implementing onClick, so every concrete
 * subclass must supply onClick and handle R.id.backButton there.
 */
package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected TextView txtHeading;
    protected ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the first call looks up and sizes the header views, and later calls just change the
     * text. The layout must contain headerText and backButton. The header height is width/6, so a
     * 1080-pixel-wide screen gives a 180-pixel header and a 180×180 back button.
     */
    protected void setHeading(String heading) {
        if (txtHeading == null) {
            /* get device width */
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int deviceWidth = (metrics.widthPixels);
            /* header height */
            int headerHeight = (deviceWidth / 6);
            txtHeading = (TextView) findViewById(R.id.headerText);
            txtHeading.getLayoutParams().height = headerHeight;
            backButton = (ImageButton) findViewById(R.id.backButton);

            /* back button size */
            backButton.getLayoutParams().height = headerHeight;
            backButton.getLayoutParams().width = headerHeight;
            backButton.setOnClickListener(this);
            // The padding values are raw pixels, not dp.
            backButton.setPadding(15, 40, 40, 40);
        }
        if (txtHeading != null)
            txtHeading.setText(heading);
    }

    public void goBack(View view) {
    }

    /* go back to previous screen */
    public void goBackPrevious() {
        /* send to home screen */
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("startingPoint", 4);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so MainActivity
        // becomes the only one left and back from it cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // finish only schedules teardown, so the startActivity call after it still runs.
        finish(); /* tear down */
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /** if android back button is clicked go back using intents **/
    public void onBackPressed() {
        // super is not called, so the default finish-on-back is replaced by the same home
        // navigation as the header button.
        goBackPrevious();
    }


}
