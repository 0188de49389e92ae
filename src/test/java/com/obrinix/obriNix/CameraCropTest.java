package com.obrinix.obriNix;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.server.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.util.Map;

public class CameraCropTest extends RobolectricBase {
    static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The test's SessionManager is built on the same application the screens run in, so it reads
     * back what the screens stored in the session.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SessionManager session = new SessionManager(app);

    /**
     * Takes the next started intent off the queue, so each call consumes one intent. Asserts the
     * intent targets the given screen and returns it so its extras can be checked.
     */
    static Intent opened(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    // the device: storage mounted and a camera app, so the capture intent resolves
    void cameraApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots across tests, but each test has its own storage dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, which is why it needs setAccessible and is read with a
        // null instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers a fake activity for a plain ACTION_IMAGE_CAPTURE intent, so the camera
        // screen's capture intent finds an app to run.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.camera";
        info.activityInfo.name = "com.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    // a 100x200 photo with the EXIF turn given, in the app's pictures dir
    static File jpeg(String name, int exifOrientation) throws Exception {
        // FileOutputStream creates no parent folders, so a name with a subfolder, such as the
        // camera's temp.jpg, needs that folder to exist already.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        try (OutputStream o = new FileOutputStream(f)) {
            // The photo is 100 wide and 200 high. Blank pixels suffice because the tests check
            // only sizes and the EXIF turn.
            Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        // The orientation tag is written after compressing, and saveAttributes rewrites the file
        // with it. The crop screen's turn is judged from this tag: with ROTATE_90, the 100 by 200
        // photo is shown 200 wide.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return f;
    }

    // the camera screen opened with toCamera; the camera app saves a photo (EXIF turn given; none
    // for -1) to the content:// Uri it was handed; returns the crop screen opened
    CropActivity shoot(Intent toCamera, int exifOrientation) throws Exception {
        cameraApp();
        // The permission is granted before the screen is built, so setup goes straight to the
        // capture instead of a permission request.
        shadowOf(app).grantPermissions(CAMERA);
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        // The file is the one the capture Uri maps to: the provider path
        // pictures/com.obrinix.obriNix/temp.jpg. With -1 nothing is written, so the crop screen
        // gets a Uri with no photo behind it.
        if (exifOrientation >= 0) jpeg("com.obrinix.obriNix/temp.jpg", exifOrientation);
        // The result carries no data intent because the photo is already at EXTRA_OUTPUT.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return Robolectric.buildActivity(CropActivity.class, opened(a, CropActivity.class)).setup().get();
    }

    /**
     * Takes any Activity so the gallery crop screen can use it too. Returns the AlbumActivity
     * intent that the crop and upload produce.
     */
    static Intent cropAndUpload(Activity a) throws Exception {
        ImageView view = a.findViewById(R.id.CropImageView);
        // The image loads asynchronously, so the crop button is only meaningful once a drawable is
        // set.
        waitFor(() -> view.getDrawable() != null);
        // Clears earlier intents so that the wait below sees only the screen opened by the crop.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.cropButton).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return opened(a, AlbumActivity.class);
    }

    @Test
    public void cameraAsksPermissionCapturesIntoSessionAndOpensCrop() throws Exception {
        cameraApp();
        ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("sourceActivity", "setup")).setup();
        CameraActivity a = c.get();
        // Without the permission, the screen requests CAMERA and starts no capture.
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(CAMERA);
        // The grant arrives with request code 0. Only after it does the capture start, with
        // EXTRA_OUTPUT set to the provider Uri.
        a.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.obrinix.obriNix.provider/pictures/com.obrinix.obriNix/temp.jpg", out.toString());
        // turned while the camera app is open: the screen waits for its photo, no second capture
        a = c.recreate().get();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        File shot = jpeg("com.obrinix.obriNix/temp.jpg", ExifInterface.ORIENTATION_NORMAL);
        // The result goes to the recreated activity with the first screen's capture intent, and
        // the crop still opens.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("setup", opened(a, CropActivity.class).getStringExtra("sourceActivity"));
        // Both forms of the photo are in the session: the content Uri and the file path behind it.
        assertEquals(out.toString(), session.getImageDetails().get("imageUri"));
        assertEquals(shot.getPath(), session.getImageDetails().get("imagePath"));
    }

    @Test
    public void cameraDenialAndCancelGoBackToSource() throws Exception {
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("sourceActivity", "profile")).setup().get();
        // A denial and an empty result both send the user back to the source screen: here profile
        // opens ProfileActivity.
        a.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        opened(a, ProfileActivity.class);
        // Empty arrays are the result of an interrupted permission request.
        a.onRequestPermissionsResult(0, new String[0], new int[0]);
        opened(a, ProfileActivity.class);

        // a retake from the crop screen: cancel goes to the screen the crop came from, a photo loops on
        cameraApp();
        shadowOf(app).grantPermissions(CAMERA);
        // A retake from crop carries finalReturnActivity. A cancel opens that screen, and a photo
        // opens the crop again with album as both source and final return.
        a = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("sourceActivity", "crop")
                .putExtra("finalReturnActivity", "album")).setup().get();
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        opened(a, AlbumActivity.class);
        // A second result on the same capture intent is also handled, which shows that a cancel
        // does not block a later photo.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent next = opened(a, CropActivity.class);
        assertEquals("album", next.getStringExtra("sourceActivity"));
        assertEquals("album", next.getStringExtra("finalReturnActivity"));
    }

    @Test
    public void welcomeSliderCameraCropSignsUpNewUserThenUploadsPhoto() throws Exception {
        // a poll of two others with photos, so a matcher has something to vote on
        String a = signUp("Al", "al@x.com", "male", "female"), b = signUp("Bea", "bea@x.com", "female", "male");
        call("create_matches.php", "id", a);
        call("pics_create.php", "image", "AAAA", "name", a, "timestamp", "pa", "profile", "1");
        call("pics_create.php", "image", "AAAA", "name", b, "timestamp", "pb", "profile", "1");
        // These are the preferences the signup pages store. Because no one is logged in, the crop
        // button signs Cleo up before it uploads.
        session.storePreferenceGender("female");
        session.storePreferenceBirthday("4", "20", "1995");
        session.storePreferenceName("Cleo");
        session.storePreferenceEmail("cleo@x.com");
        session.storePreferenceNewPassword("secret9");
        session.storePreferenceCity("3", "London");
        session.storePreferenceMatchGender("male");
        Activity slider = Robolectric.buildActivity(SignupWelcomeSliderActivity.class).setup().get();
        // The slider's next button opens the camera. The photo then goes through shoot and the
        // crop screen.
        slider.findViewById(R.id.button_next).performClick();
        CropActivity crop = shoot(opened(slider, CameraActivity.class), ExifInterface.ORIENTATION_NORMAL);
        assertEquals("content://com.obrinix.obriNix.provider/pictures/com.obrinix.obriNix/temp.jpg", session.getImageDetails().get("imageUri"));
        String saved = cropAndUpload(crop).getStringExtra("savedAlbumImage");

        // The signup stored the new server id in the session.
        String id = AppServer.userId("cleo@x.com");
        assertEquals(id, session.getUserDetails().get("id"));
        Map<String, String> user = AppServer.user(id);
        // The array holds field and value pairs, and the loop steps by 2. For example, i = 0
        // checks that user.get("gender") equals "female". profile must name the uploaded picture.
        String[] fields = {"gender", "female", "month", "4", "day", "20", "yr", "1995", "name", "Cleo",
                "password", "secret9", "city_id", "3", "match_gender", "male", "active", "1", "profile", saved};
        for (int i = 0; i < fields.length; i += 2) assertEquals(fields[i], fields[i + 1], user.get(fields[i]));
        assertNotNull(AppServer.picture(id, saved));
        // couple created: a poll with Al; matcher created: Al and Bea's poll is offered
        assertEquals("1", new JSONObject(call("load_user_match.php", "id", id)).getString("open_polls"));
        assertEquals("1", new JSONObject(call("load_matches.php", "id", id)).getString("match_id"));
    }

    @Test
    public void cropTurnsRetakesAndUploadsKnownUsersPhoto() throws Exception {
        String id = loggedIn("Dan", "dan@x.com", "male", "female");
        // The ROTATE_90 tag makes the crop screen show the 100 by 200 photo turned, 200 wide. One
        // rotate click brings it back to 100 wide.
        CropActivity a = shoot(new Intent().putExtra("sourceActivity", "profile"), ExifInterface.ORIENTATION_ROTATE_90);
        ImageView view = a.findViewById(R.id.CropImageView);
        waitFor(() -> view.getDrawable() != null && view.getDrawable().getIntrinsicWidth() == 200);
        a.findViewById(R.id.rotateButton).performClick();
        assertEquals(100, view.getDrawable().getIntrinsicWidth());

        // A retake passes the crop's own source on as finalReturnActivity, so the user can later
        // return to profile.
        a.findViewById(R.id.retakeButton).performClick();
        Intent camera = opened(a, CameraActivity.class);
        assertEquals("crop", camera.getStringExtra("sourceActivity"));
        assertEquals("profile", camera.getStringExtra("finalReturnActivity"));

        // The crop screen stays usable after the retake intent and still crops and uploads.
        String saved = cropAndUpload(a).getStringExtra("savedAlbumImage");
        // A logged-in user's upload creates no second server user.
        assertNull(AppServer.user("2"));
        byte[] jpeg = AppServer.picture(id, saved);
        // The upload keeps the on-screen turn: 100 by 200 is shown, and the upload is 300 by 600.
        Bitmap up = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(300, up.getWidth());
        assertEquals(600, up.getHeight());
    }

    @Test
    public void signUpOrUploadFailureBringsCropBackAndCropAgainGoesOn() throws Exception {
        // Signup data is set but no one is logged in, so the crop button first signs up and then
        // uploads the picture.
        session.storePreferenceGender("female");
        session.storePreferenceName("Cleo");
        session.storePreferenceEmail("cleo@x.com");
        session.storePreferenceNewPassword("secret9");
        session.storePreferenceCity("3", "London");
        session.storePreferenceMatchGender("male");
        CropActivity a = shoot(new Intent().putExtra("sourceActivity", "setup"), ExifInterface.ORIENTATION_NORMAL);
        ImageView view = a.findViewById(R.id.CropImageView);
        waitFor(() -> view.getDrawable() != null);
        View crop = a.findViewById(R.id.cropSpace);
        // First the signup endpoint fails, then the upload. Each failure must show the failure
        // toast, bring the crop space back and hide the loader.
        for (String down : new String[]{"v1/signup", "pics_create.php"}) {
            AppServer.setDown(down);
            ShadowToast.reset();
            // ShadowToast.reset above clears the previous round's toast, so failureShown sees only
            // this round's.
            a.findViewById(R.id.cropButton).performClick();
            waitFor(() -> failureShown() && crop.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, a.findViewById(R.id.loaderView).getVisibility());
        }
        // With no arguments, every endpoint is back up.
        AppServer.setDown();
        // The signup in the second round succeeded, since only the upload was down then. So the
        // account exists before the final crop, and that crop only uploads.
        String id = AppServer.userId("cleo@x.com");
        assertNull(session.getUserDetails().get("new_password"));
        assertNotNull(AppServer.picture(id, cropAndUpload(a).getStringExtra("savedAlbumImage")));
        assertNull(AppServer.user("2"));
    }

    @Test
    public void cropWithoutPhotoLeavesCropScreenUsable() throws Exception {
        loggedIn("Eve", "eve@x.com", "female", "male");
        // -1 leaves no photo at the capture Uri.
        CropActivity a = shoot(new Intent().putExtra("sourceActivity", "profile"), -1);
        shadowOf(a).clearNextStartedActivities();
        // Cropping with no image opens no screen. The crop space stays visible and the loader
        // hidden.
        a.findViewById(R.id.cropButton).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cropSpace).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loaderView).getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
