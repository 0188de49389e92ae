/*
 * Tests MainActivity's pager: page 0 holds the matchmaker vote and page 2 the menu. Each test
 * user's photo has its own width (11, 22, 33), so the tests tell which person's photo a picture
 * view shows by the bitmap's width. matcher builds the shared setup: three singles with photos, a
 * poll for Ana, and Mia logged in as an active matcher. The tests cover votes and the pushes they
 * send, load and vote failures, popups for each inactive code, a suspension countdown, and the
 * menu buttons.
 */
package com.obrinix.obriNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;


public class MainMatchmakerTest extends RobolectricBase {

    static int width(Activity a, int id) {
        return bitmapWidth(a.findViewById(id));
    }

    /**
     * startingPoint 0 adds no extra and the pager opens on page 0. main(4) opens on page 2, the
     * menu.
     */
    static Activity main(int startingPoint) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (startingPoint > 0) intent.putExtra("startingPoint", startingPoint);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A matcher who may vote and an open poll between two singles with photos. */
    static String matcher() throws Exception {
        // Ana is the first account made and Ben the second. The push check below relies on this
        // for their ids "1" and "2".
        String a = signUp("Ana", "ana@x.org", "female", "male");
        photo(a, 11);
        photo(signUp("Ben", "ben@x.org", "male", "female"), 22);
        photo(signUp("Cal", "cal@x.org", "male", "female"), 33);
        call("create_matches", "id", a);
        String m = loggedIn("Mia", "mia@x.org", "female", "female");
        call("create_matchers", "id", m);
        // "1" lets Mia vote. The inactive test later sets codes 2 to 5.
        AppServer.setActive(m, "1");
        return m;
    }

    @Test
    public void mainOpensMatchmakerOrMenuPage() throws Exception {
        loggedIn("Mia", "mia@x.org", "female", "male");
        Activity a = main(0);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(a.findViewById(R.id.cuteButton));
        assertNull(a.findViewById(R.id.profileBtn));
        a = main(4);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(a.findViewById(R.id.profileBtn));
        assertNotNull(a.findViewById(R.id.flipper));
    }

    @Test
    public void matchmakerVotesNotifiesAndLoadsNextPair() throws Exception {
        matcher();
        Activity a = main(0);
        // The first pair is Ana (11) on the left and Ben (22) on the right.
        waitFor(() -> width(a, R.id.pictureLeft) == 11 && width(a, R.id.pictureRight) == 22);
        assertEquals(View.VISIBLE, a.findViewById(R.id.matchMakingBox).getVisibility());
        a.findViewById(R.id.cuteButton).performClick();
        // After the vote, Cal (33) replaces Ben. Each of the pair is pushed the other's name: user
        // 1 gets Ben and user 2 gets Ana.
        waitFor(() -> width(a, R.id.pictureRight) == 33 && AppServer.pushes().size() == 2);
        Set<String> pushes = new HashSet<>();
        for (Map<String, String> push : AppServer.pushes()) pushes.add(push.get("to") + ":" + push.get("name"));
        assertEquals(new HashSet<>(Arrays.asList("1:Ben", "2:Ana")), pushes);
    }

    /** The loader of the page that holds the view given. */
    static View loader(Activity a, int id) {
        // The lookup searches from the view's parent, so it finds the loader of the page that
        // holds that view.
        return ((View) a.findViewById(id).getParent()).findViewById(R.id.loaderView);
    }

    @Test
    public void matchmakerFailuresHideTheLoader() throws Exception {
        matcher();
        AppServer.setDown("load_matches.php");
        Activity failed = main(0);
        // When the pair fails to load, a failure is shown and the loader is hidden.
        waitFor(() -> failureShown() && loader(failed, R.id.matchMakingBox).getVisibility() == View.GONE);

        AppServer.setDown("vote_matches.php");
        Activity a = main(0);
        waitFor(() -> width(a, R.id.pictureRight) == 22);
        ShadowToast.reset();
        a.findViewById(R.id.cuteButton).performClick();
        // the pair stays to be voted on again
        waitFor(() -> failureShown() && a.findViewById(R.id.matchMakingBox).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loader(a, R.id.matchMakingBox).getVisibility());
        assertEquals(22, width(a, R.id.pictureRight));
    }

    @Test
    public void inactiveMatcherGetsPopupInsteadOfVote() throws Exception {
        String m = matcher();
        Activity a = main(0);
        waitFor(() -> width(a, R.id.pictureRight) == 22);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // texts[code - 2] holds the expected popup text. Codes 3 and 5 share the photo prompt.
        String[] texts = {a.getString(R.string.popup_active_2_message), "Take your Best Shot!\ndress properly, no filters",
                a.getString(R.string.popup_active_4_message), "Take your Best Shot!\ndress properly, no filters"};
        PopupWindow last = null;
        for (int code = 2; code <= 5; code++) {
            AppServer.setActive(m, String.valueOf(code));
            a.findViewById(R.id.passButton).performClick();
            // A copy of last, because the lambda needs an effectively final variable. The wait
            // succeeds only when a newer popup appears.
            PopupWindow before = last;
            waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow() != before);
            last = app.getLatestPopupWindow();
            View popup = last.getContentView();
            assertEquals(texts[code - 2], ((TextView) popup.findViewById(R.id.popup_text)).getText().toString());
            if (code == 2) {
                // For code 2, the second button sets the matcher active again ("1") and closes the
                // popup.
                popup.findViewById(R.id.popup_button_2).performClick();
                waitFor(() -> "1".equals(AppServer.user(m).get("active")));
                assertFalse(last.isShowing());
            } else if (code == 3) {
                popup.findViewById(R.id.popup_button_2).performClick();
                // For code 3, the second button opens the camera with main as its source.
                Intent camera = shadowOf(a).getNextStartedActivity();
                assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
                assertEquals("main", camera.getStringExtra("sourceActivity"));
            } else if (code == 5) {
                // For code 5, showing the popup alone sets the server state to "3".
                waitFor(() -> "3".equals(AppServer.user(m).get("active")));
            }
        }
        // no vote was cast: the same pair is still shown
        assertEquals(22, width(a, R.id.pictureRight));
        // The server still offers poll 1 to Mia.
        assertTrue(call("load_matches", "id", m).contains("\"match_id\":\"1\""));
    }

    @Test
    public void suspensionShowsCountdownAndDisablesVoting() throws Exception {
        String m = matcher();
        // A suspension of 3600000 ms is one hour, so once the timer ticks it reads 00:59: followed
        // by the seconds.
        AppServer.setSuspension(m, 3600000);
        Activity a = main(0);
        waitFor(() -> a.findViewById(R.id.suspensionBox).getVisibility() == View.VISIBLE);
        waitFor(() -> ((TextView) a.findViewById(R.id.timer_counter)).getText().toString().startsWith("00:59:"));
        assertFalse(a.findViewById(R.id.cuteButton).isEnabled());
        assertFalse(a.findViewById(R.id.passButton).isEnabled());
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        loggedIn("Mia", "mia@x.org", "female", "male");
        Activity a = main(4);
        // The two arrays line up by index: each button must open the screen at the same index.
        int[] buttons = {R.id.profileBtn, R.id.alertsBtn, R.id.othersBtn};
        Class<?>[] screens = {ProfileActivity.class, AlertsActivity.class, OthersActivity.class};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
