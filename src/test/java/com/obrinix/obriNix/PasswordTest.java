/*
 * Robolectric tests of the forgot-password and reset-password screens and of the password rule
 * that signup page 3 shares with reset, run against the in-process AppServer. Each test drives the
 * screens by typing into fields and clicking buttons. It then waits for toasts, popups, finishing
 * or started activities. Server state is checked through AppServer.user and local state through a
 * SessionManager that sees what the screens store.
 */
package com.obrinix.obriNix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.server.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class PasswordTest extends RobolectricBase {

    /**
     * Built on the application context, so it reads the session the screens write to.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private ForgotPasswordActivity forgot(String email) {
        // setup runs the full create, start and resume cycle, so the views are ready to type into.
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(a, R.id.edit_text_email, email);
        // Returns right after the click; the request completes asynchronously, so callers wait for
        // its outcome.
        a.findViewById(R.id.button_reset).performClick();
        return a;
    }

    @Test
    public void forgotPasswordMailsTempAndOpensResetOrRefuses() throws Exception {
        forgot("nobody@x.io");
        // An unknown email is refused with a toast.
        waitFor(() -> "no account with this email".equals(ShadowToast.getTextOfLatestToast()));

        String id = signUp("Cid Moe", "cid@x.io", "male", "female");
        ForgotPasswordActivity a = forgot("cid@x.io");
        // A known email finishes the screen, opens the reset screen, gives the user a temporary
        // password on the server and keeps the email in the session for the reset step.
        waitFor(a::isFinishing);
        assertEquals(ResetPasswordActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(AppServer.user(id).get("temp_password"));
        assertEquals("cid@x.io", session.getUserDetails().get(SessionManager.KEY_EMAIL));
    }

    @Test
    public void resetLeftAtOnceShowsNoPopupAndFailuresSaySo() throws Exception {
        Robolectric.buildActivity(ResetPasswordActivity.class).setup().get().onBackPressed();
        // Runs the main looper two seconds ahead, so that any delayed popup would have appeared by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(popup());

        // Both password endpoints fail, so each screen must report the failure instead of moving
        // on.
        AppServer.setDown("v1/forgot_password", "v1/reset_password");
        forgot("cid@x.io");
        waitFor(RobolectricBase::failureShown);
        // Clears the first failure's toast before the second request.
        ShadowToast.reset();
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(r, R.id.edit_text_temp_password, "abc123");
        type(r, R.id.edit_text_new_password, "fresh22");
        r.findViewById(R.id.button_reset).performClick();
        waitFor(RobolectricBase::failureShown);
    }

    @Test
    public void suspendedAccountPopupOkQuitsSession() throws Exception {
        String id = loggedIn("Dee Fox", "dee@x.io", "female", "male");
        // With active code 6 the forgot screen shows the suspended popup and stays open instead of
        // moving on to reset.
        AppServer.setActive(id, "6");
        ForgotPasswordActivity a = forgot("dee@x.io");
        waitFor(() -> popup() != null && popup().isShowing());
        TextView text = popup().getContentView().findViewById(R.id.popup_text);
        assertEquals(a.getString(R.string.popup_suspended_message), text.getText().toString());
        assertFalse(a.isFinishing());
        // OK closes the popup and logs the user out, which also clears the stored email.
        popup().getContentView().findViewById(R.id.popup_button_1).performClick();
        assertFalse(popup().isShowing());
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get(SessionManager.KEY_EMAIL));
    }

    @Test
    public void resetStoresUserAndCreatesPollsOrRefusesWrongTemp() throws Exception {
        // B and C have photos and a poll of their own, which A may vote on once A is a matcher
        String a = signUp("Al Vance", "al@x.io", "male", "female");
        String b = signUp("Bea Lin", "bea@x.io", "female", "male");
        String c = signUp("Cy Hart", "cy@x.io", "male", "female");
        call("create_matches.php", "id", c);
        for (String u : new String[]{b, c}) {
            call("pics_create.php", "name", u, "timestamp", "p" + u, "image", "AAAA", "profile", "1");
        }
        // Requests the temporary password directly and stores the email as the forgot screen
        // would, so the reset screen opens in the state it expects.
        call("v1/forgot_password", "email", "al@x.io");
        session.storePreferenceEmail("al@x.io");

        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Opening the reset screen shows an explanatory popup, which is dismissed before typing.
        waitFor(() -> popup() != null && popup().isShowing());
        TextView text = popup().getContentView().findViewById(R.id.popup_text);
        assertEquals(r.getString(R.string.popup_reset_message), text.getText().toString());
        popup().getContentView().findViewById(R.id.popup_button_1).performClick();
        assertFalse(popup().isShowing());

        // A wrong temporary password is refused with a toast and the screen stays open.
        type(r, R.id.edit_text_temp_password, "nope");
        type(r, R.id.edit_text_new_password, "fresh22");
        r.findViewById(R.id.button_reset).performClick();
        waitFor(() -> "wrong temporary password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());

        // The right temporary password is read back from the server, and the new password typed
        // earlier stays in its field.
        type(r, R.id.edit_text_temp_password, AppServer.user(a).get("temp_password"));
        r.findViewById(R.id.button_reset).performClick();
        // On success the screen opens MainActivity, stores the user in the session and saves the
        // new password on the server.
        waitFor(r::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertEquals(a, session.getUserDetails().get(SessionManager.KEY_ID));
        assertEquals("Al Vance", session.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("fresh22", AppServer.user(a).get("password"));
        // couple_create gave A a poll with B; matcher_create lets A load the B-C poll
        waitFor(() -> new JSONObject(call("load_user_match.php", "id", a)).getString("open_polls").equals("1")
                && !new JSONObject(call("load_matches.php", "id", a)).getString("match_id").isEmpty());
    }

    @Test
    public void passwordRuleOnSignupAndReset() throws Exception {
        SignupPage3Activity s = Robolectric.buildActivity(SignupPage3Activity.class).setup().get();
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // too short, no digit, no lowercase letter, whitespace
        for (String bad : new String[]{"ab1cd", "abcdefg", "ABC123", "abc 123"}) {
            for (Activity screen : new Activity[]{s, r}) {
                EditText field = screen.findViewById(R.id.edit_text_new_password);
                field.setText(bad);
                // Clears the previous error, so the assertion sees only the error this click set.
                field.setError(null);
                // Signup submits with button_next and reset with button_reset, and both screens
                // check the same field id.
                screen.findViewById(screen == s ? R.id.button_next : R.id.button_reset).performClick();
                assertNotNull(bad, field.getError());
            }
        }
        // No bad password lets the signup screen go on to its next page.
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
