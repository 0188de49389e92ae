/*
 * Tests the entry and login screens. Entry opens login or signup page 1, and with a stored session
 * it goes straight to MainActivity and finishes itself. Login checks the entered email and
 * password against an account made by signUp. It either shows a refusal toast and leaves the
 * session logged out, or stores the user's id, name and gender and opens MainActivity.
 */
package com.obrinix.obriNix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.obrinix.obriNix.control.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EntryLoginTest extends RobolectricBase {

    /**
     * Takes the next started intent off the queue and returns its class name. Each call consumes
     * one intent.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void entryOffersLoginAndSignupOrGoesOnWhenLoggedIn() throws Exception {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(R.id.button_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(entry));
        entry.findViewById(R.id.button_signup).performClick();
        assertEquals(SignupPage1Activity.class.getName(), next(entry));

        loggedIn("Ann Lee", "ann@x.io", "female", "male");
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(entry));
        // Entry finishes after forwarding, so Back does not return to it.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginStoresSessionOrShowsRefusal() throws Exception {
        // The later login with secret1 relies on that being the password signUp gives the account.
        String id = signUp("Bob Ray", "bob@x.io", "male", "female");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_email)).setText("bob@x.io");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("wrong1");
        login.findViewById(R.id.button_login).performClick();
        // Login runs asynchronously, so the test waits for the refusal toast before checking the
        // session.
        waitFor(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertFalse(session.isLoggedIn());

        ((EditText) login.findViewById(R.id.edit_text_password)).setText("secret1");
        login.findViewById(R.id.button_login).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next(login));
        assertTrue(session.isLoggedIn());
        assertEquals(id, session.getUserDetails().get(SessionManager.KEY_ID));
        // Only the first word of the full name "Bob Ray" is stored.
        assertEquals("Bob", session.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("male", session.getUserDetails().get(SessionManager.KEY_GENDER));
    }

    @Test
    public void forgotPasswordOpensItsScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), next(login));
    }
}
