/*
 * Robolectric tests for the profile screen, the alert preferences, the others screen with its user
 * agreement, and the chat room's handling of its intent. Profile tests seed a logged-in user, a
 * photo and an account state in AppServer, open ProfileActivity and follow the popups it shows.
 * popup(last) waits for a popup other than the one given, so a test passes the current popup to
 * wait for the next. By default the environment reports Play Services as missing;
 * ShadowPlayServices, enabled only for the registration test, reports success instead.
 */
package com.obrinix.obriNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.gcm.GCMRegistrationIntentService;
import com.obrinix.obriNix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;


public class ProfileAlertsTest extends RobolectricBase {

    /** A device with Play Services. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        /**
         * Replaces the availability check so the profile screen sees Play Services as present and
         * starts GCM registration.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static Activity profile() {
        // Builds a fresh, fully set up profile screen on each call.
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** Waits for a popup other than the last one to show and returns its contents. */
    private static View popup(PopupWindow last) throws Exception {
        // Comparing by identity with last skips a popup that was already showing, and passing null
        // accepts the first popup.
        waitFor(() -> popup() != last && popup().isShowing());
        return popup().getContentView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Takes the next started intent off the queue, so a second call returns the one after it.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void profileShowsMeStatusAndPhotoChoices() throws Exception {
        String id = loggedIn("Ann Lee", "ann@x.example", "1", "0");
        AppServer.setNewPhotoState("9");
        // The photo is 12 pixels wide, so its load can be detected by the bitmap width.
        photo(id, 12);
        Activity a = profile();
        // Without the shadow, the default environment makes the screen toast that Play Services
        // are missing.
        assertTrue(ShadowToast.showedToast("Google Play Service is not install/enabled in this device!"));
        TextView me = a.findViewById(R.id.myProfile);
        ImageView picture = a.findViewById(R.id.myPicture);
        // The profile text and picture load asynchronously: the city and country end the text, and
        // the 12-pixel bitmap marks the photo.
        waitFor(() -> me.getText().toString().endsWith("\nParis\nFrance")
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 12);
        assertTrue(me.getText().toString().startsWith("Ann, "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.myPictureLabel).getVisibility());
        // A status popup opens on its own once the profile has loaded.
        View status = popup(null);
        assertEquals(a.getString(R.string.popup_active_5_message), text(status, R.id.popup_text));

        // active 5: choose photo offers camera or gallery, as change photo always does
        a.findViewById(R.id.choosePhotoButton).performClick();
        View choice = popup(popup());
        assertEquals("camera", text(choice, R.id.popup_button_1));
        // Button 1 is camera and button 2 is gallery, and each opens its screen tagged with
        // profile as the source.
        choice.findViewById(R.id.popup_button_1).performClick();
        Intent camera = next(a);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("profile", camera.getStringExtra("sourceActivity"));
        a.findViewById(R.id.changePhotoButton).performClick();
        popup(popup()).findViewById(R.id.popup_button_2).performClick();
        Intent gallery = next(a);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("profile", gallery.getStringExtra("sourceActivity"));
    }

    @Test
    public void pendingPhotoShowsWaitPopupAndChoosePhotoOpensAlbum() throws Exception {
        String id = loggedIn("Ann Lee", "ann@x.example", "1", "0");
        photo(id, 12);
        // With active code 4 the status popup has no first button, and its second button dismisses
        // it.
        AppServer.setActive(id, "4");
        Activity a = profile();
        View status = popup(null);
        assertEquals(a.getString(R.string.popup_active_4_message), text(status, R.id.popup_text));
        assertEquals(View.GONE, status.findViewById(R.id.popup_button_1).getVisibility());
        status.findViewById(R.id.popup_button_2).performClick();
        assertTrue(!popup().isShowing());
        // In this state choose photo opens the album directly, with no camera or gallery choice.
        a.findViewById(R.id.choosePhotoButton).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AlbumActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void profileLoadFailureShowsProfileAndReturnFromCameraReloadsIt() throws Exception {
        loggedIn("Ann Lee", "ann@x.example", "1", "0");
        // With the profile load failing, the screen still shows the profile view once the failure
        // is reported.
        AppServer.setDown("loadMe.php");
        View failed = profile().findViewById(R.id.profileView);
        waitFor(() -> failureShown() && failed.getVisibility() == View.VISIBLE);

        AppServer.setDown();
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        View view = c.get().findViewById(R.id.profileView);
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        c.get().findViewById(R.id.changePhotoButton).performClick();
        // Choosing the camera hides the profile view before the screen is left.
        popup(popup()).findViewById(R.id.popup_button_1).performClick();
        assertEquals(View.GONE, view.getVisibility());
        // the camera screen is left with back
        c.pause().stop().restart().resume();
        waitFor(() -> view.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void playServicesStartRegistration() throws Exception {
        loggedIn("Ann Lee", "ann@x.example", "1", "0");
        profile();
        // With Play Services present, the profile screen starts the GCM registration service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void alertsLoadBothSwitchesAndPostBothOnEachTap() throws Exception {
        String id = loggedIn("Ann Lee", "ann@x.example", "1", "0");
        Map<String, String> f = new HashMap<>();
        f.put("id", id);
        f.put("soundSwitch1", "off");
        f.put("soundSwitch2", "on");
        // Sets the stored switches for this user: match alerts off and message alerts on.
        AppServer.answer("update_alert.php", f);
        Activity a = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.preferences).getVisibility() == View.VISIBLE);
        // The selected state is read from the drawable each button was given.
        assertEquals(R.drawable.btn_gender_selected, shadowOf(a.findViewById(R.id.alertOffMatchButton).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_gender_selected, shadowOf(a.findViewById(R.id.alertOnMessageButton).getBackground()).getCreatedFromResId());
        // Tapping message-off posts both switches, so soundSwitch1 keeps its off value.
        a.findViewById(R.id.alertOffMessageButton).performClick();
        waitFor(() -> "off".equals(AppServer.user(id).get("soundSwitch2")));
        assertEquals("off", AppServer.user(id).get("soundSwitch1"));
        // Tapping match-on likewise sends soundSwitch2 again as off.
        a.findViewById(R.id.alertOnMatchButton).performClick();
        waitFor(() -> "on".equals(AppServer.user(id).get("soundSwitch1")));
        assertEquals("off", AppServer.user(id).get("soundSwitch2"));
    }

    @Test
    public void othersOpenAgreementWhoseBackReturns() {
        Activity others = Robolectric.buildActivity(OthersActivity.class).setup().get();
        others.findViewById(R.id.button_user_agreement).performClick();
        Intent open = next(others);
        assertEquals(UserAgreementActivity.class.getName(), open.getComponent().getClassName());
        // The agreement screen is built from the intent the others screen started.
        Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class, open).setup().get();
        agreement.findViewById(R.id.backButton).performClick();
        Intent back = next(agreement);
        assertEquals(OthersActivity.class.getName(), back.getComponent().getClassName());
        // Back relaunches the others screen with CLEAR_TOP as its only flag, so it returns to the
        // existing instance instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }

    @Test
    public void chatRoomShowsMatchNameAndKeepsChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("userMatchID", "7").putExtra("chatID", "3").putExtra("matchName", "Bob");
        Activity a = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        assertEquals("Bob", ((TextView) a.findViewById(R.id.headerText)).getText().toString());
        // The chat room saves its extras in the session, so they outlast the intent.
        HashMap<String, String> chat = new SessionManager(a).getChatDetails();
        assertEquals("7", chat.get("userMatchID"));
        assertEquals("3", chat.get("chatID"));
        assertEquals("Bob", chat.get("matchName"));
    }
}
