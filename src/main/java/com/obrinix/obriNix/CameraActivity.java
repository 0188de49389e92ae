package com.obrinix.obriNix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.obrinix.obriNix.control.SessionManager;

import java.io.File;
import java.util.List;

/**
 * Takes a photo into a fixed file under the app's external pictures directory, then opens
 * CropActivity. On cancel or permission denial it returns to the screen named by the
 * sourceActivity extra.
 */
public class CameraActivity extends AppCompatActivity {
    private Intent intent, captureIntent, returnIntent;
    private Uri mCropImageUri;
    private File file;
    private final String APP_TAG = "com.obrinix.obriNix";
    private String photoFileName = "temp.jpg";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    private SessionManager session;
    private String sourceActivity, finalReturnActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        // The camera is launched before returnIntent is built. Its result and the permission
        // callback arrive only after onCreate returns, so returnIntent is set by then. A screen
        // recreated while the camera is open (saved state given) waits for that result instead.
        if (savedInstanceState == null) activateCamera();
        intent = getIntent();
        //which activity wants to come here
        sourceActivity = intent.getStringExtra("sourceActivity");
        //create intent to go on to crop activity regardless
        captureIntent = new Intent(this, CropActivity.class);
        //create intent to go back last activity
        if (sourceActivity.equals("profile")) {
            returnIntent = new Intent(this, ProfileActivity.class);
        } else if (sourceActivity.equals("setup")) {
            returnIntent = new Intent(this, SignupWelcomeSliderActivity.class);
        } else if (sourceActivity.equals("main")) {
            returnIntent = new Intent(this, MainActivity.class);
        } else if (sourceActivity.equals("crop") || sourceActivity.equals("album")) {
            //when coming from crop or album, look up which activity to return to in the end
            finalReturnActivity = intent.getStringExtra("finalReturnActivity");
            sourceActivity = finalReturnActivity;
            if (finalReturnActivity.equals("profile")) {
                returnIntent = new Intent(this, ProfileActivity.class);
            } else if (finalReturnActivity.equals("setup")) {
                returnIntent = new Intent(this, SignupWelcomeSliderActivity.class);
            } else if (finalReturnActivity.equals("main")) {
                returnIntent = new Intent(this, MainActivity.class);
            } else if (finalReturnActivity.equals("album")) {
                returnIntent = new Intent(this, AlbumActivity.class);
            }
            //keep record of where to go back to pass it on to crop activity to pass it on in a loop
            captureIntent.putExtra("finalReturnActivity", finalReturnActivity);
        }
        //keep record to pass it on along a loop
        captureIntent.putExtra("sourceActivity", sourceActivity);

    }

    //activate camera
    public void activateCamera() {
        //check camera permission if necessary
        boolean requestPermissionNeeded = false;
        // Camera permission is requested at runtime from API 23 on. When it is requested, the
        // launch waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionNeeded = true;
                String[] permission = {Manifest.permission.CAMERA};
                requestPermissions(permission, 0);
            }
        }

        //Launch camera intent
        if (!requestPermissionNeeded) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resInfoList =
                    getApplicationContext().getPackageManager().queryIntentActivities(imageCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // The photo URI comes from FileProvider, so every app that can handle the capture
            // intent needs read and write grants to it.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, getPhotoFileUri(photoFileName), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(photoFileName));
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(imageCaptureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mCropImageUri = getPhotoFileUri(photoFileName);
                // file was set as a side effect of the getPhotoFileUri call just above, so that
                // call must come first.
                session.createImageSession(mCropImageUri.toString(), file.toString());
                startActivity(captureIntent);

            } else {
                //if image fetch was unsuccessful return to previous page
                goBackPrevious();
            }
        }
    }

    //runtime permission result, android sdk 23 and above
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> resInfoList =
                    getApplicationContext().getPackageManager().queryIntentActivities(imageCaptureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName, getPhotoFileUri(photoFileName), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoFileUri(photoFileName));
            if (imageCaptureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(imageCaptureIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            }
        } else {
            //if permissions were denied return to where you came from
            goBackPrevious();
        }
    }

    //*****************************media management**********************//
    //method to retrieve image uri
    public Uri getPhotoFileUri(String fileName) {
        // Only continue if the SD Card is mounted
        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            // This way, we don't need to request external read/write runtime permissions.
            File mediaStorageDir = new File(getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), APP_TAG);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(APP_TAG, "failed to create directory");
            }
            // The file name is the same for every capture, so each new photo overwrites the last
            // one.
            file = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            return FileProvider.getUriForFile(this, "com.obrinix.obriNix.provider", file);
        }
        // When storage is not mounted this returns null and leaves file unchanged.
        return null;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * This activity is not finished here; it stays under the returned screen.
     */
    public void goBackPrevious() {
        startActivity(returnIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
