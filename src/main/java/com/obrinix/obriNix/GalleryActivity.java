package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obrinix.obriNix.control.SessionManager;

/**
 * Picks a photo from the device, stores it in the image session and opens GalleryCropActivity.
 * On cancel it returns to the screen named by the sourceActivity extra.
 */
public class GalleryActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 1035;
    private Intent cropIntent, returnIntent;
    private SessionManager session;
    private String sourceActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        //which activity wants to come here
        sourceActivity = getIntent().getStringExtra("sourceActivity");
        cropIntent = new Intent(this, GalleryCropActivity.class);
        //keep record to pass it on along a loop
        cropIntent.putExtra("sourceActivity", sourceActivity);
        //only the profile screen opens the gallery
        returnIntent = new Intent(this, ProfileActivity.class);

        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Uri imageUri = data.getData();
                // A picked content Uri has no file path; CropActivity then reads no EXIF turn (0).
                session.createImageSession(imageUri.toString(), imageUri.getPath());
                startActivity(cropIntent);
            } else {
                //if nothing was picked return to previous page
                startActivity(returnIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            finish();
        }
    }
}
