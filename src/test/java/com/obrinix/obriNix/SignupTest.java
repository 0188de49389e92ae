package com.obrinix.obriNix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.control.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class SignupTest extends RobolectricBase {

    /**
     * Reads the answers the pages saved, and before page 6 opens it stores a match gender so that
     * page starts with a choice already made.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private static <T extends Activity> T open(Class<T> page) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // page's listeners are in place before any tap.
        return Robolectric.buildActivity(page).setup().get();
    }

    private static Intent started(Activity a) {
        // Each call takes the next queued intent off the shadow, and gives null when the page
        // started nothing, which the assertNull checks rely on.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String next(Activity a) {
        // Fails with a NullPointerException when no page was started, so a missing step shows up
        // here.
        return started(a).getComponent().getClassName();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String popupText(int id) {
        // Reads the latest popup, so it must be called after the tap that opens the popup being
        // checked.
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens page 5, types "Par" and picks the first city of the dropdown. */
    private static SignupPage5Activity pickCity() throws Exception {
        // The window is also given focus, so the search field can take focus and open its
        // dropdown.
        SignupPage5Activity p5 = Robolectric.buildActivity(SignupPage5Activity.class).setup().windowFocusChanged(true).get();
        // Shows the window as a device does (Robolectric leaves it hidden, which keeps dropdowns shut)
        ReflectionHelpers.callInstanceMethod(p5.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        AutoCompleteTextView search = p5.findViewById(R.id.auto_complete_text_view_search_city);
        search.requestFocus();
        search.setText("Par");
        waitFor(search::isPopupShowing);
        ListPopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // The dropdown's rows are laid out only after it shows, so this waits a second time.
        waitFor(() -> dropdown.getListView().getChildCount() > 0);
        TextView row = dropdown.getListView().getChildAt(0).findViewById(R.id.cityName);
        assertEquals("Paris, France", row.getText().toString());
        // Picking the first row selects Paris and brings up the confirm popup.
        dropdown.performItemClick(0);
        return p5;
    }

    @Test
    public void signupPagesInOrderStoreEachAnswer() throws Exception {
        SignupPage1Activity p1 = open(SignupPage1Activity.class);
        assertFalse(p1.findViewById(R.id.button_next).isEnabled());
        tap(p1, R.id.button_female);
        tap(p1, R.id.button_next);
        assertEquals(SignupPage2Activity.class.getName(), next(p1));
        p1 = open(SignupPage1Activity.class);
        assertTrue(p1.findViewById(R.id.button_next).isEnabled());
        // The background's resource id shows that the stored gender put the female button back in
        // its selected state.
        assertEquals(R.drawable.btn_gender_selected,
                shadowOf(p1.findViewById(R.id.button_female).getBackground()).getCreatedFromResId());

        SignupPage2Activity p2 = open(SignupPage2Activity.class);
        assertFalse(p2.findViewById(R.id.button_next).isEnabled());
        ((DatePicker) p2.findViewById(R.id.datepicker_birthday)).updateDate(1992, 5, 20);
        tap(p2, R.id.checkbox_terms);
        tap(p2, R.id.button_next);
        assertEquals(SignupPage3Activity.class.getName(), next(p2));

        SignupPage3Activity p3 = open(SignupPage3Activity.class);
        type(p3, R.id.edit_text_new_password, "abc123");
        tap(p3, R.id.button_next);
        assertEquals(SignupPage4Activity.class.getName(), next(p3));

        SignupPage4Activity p4 = open(SignupPage4Activity.class);
        type(p4, R.id.edit_text_name, "Eve Stone");
        type(p4, R.id.edit_text_email, "eve@x.io");
        tap(p4, R.id.button_next);
        assertEquals(SignupPage5Activity.class.getName(), next(p4));

        SignupPage5Activity p5 = pickCity();
        // The note puts the city and the country on separate lines.
        assertEquals("you'll be matched\nwith people near\n\nParis\nFrance", popupText(R.id.confirm_note));
        popup().getContentView().findViewById(R.id.next).performClick();
        assertEquals(SignupPage6Activity.class.getName(), next(p5));

        SignupPage6Activity p6 = open(SignupPage6Activity.class);
        assertFalse(p6.findViewById(R.id.button_next).isEnabled());
        tap(p6, R.id.button_male);
        tap(p6, R.id.button_next);
        assertEquals("you'll be matched\nwith men", popupText(R.id.gender_note));
        popup().getContentView().findViewById(R.id.next).performClick();
        // Tapping Next on the note closes it before the welcome slider starts.
        assertFalse(popup().isShowing());
        assertEquals(SignupWelcomeSliderActivity.class.getName(), next(p6));

        Map<String, String> u = session.getUserDetails();
        // For example, day 20 and month 5 come straight from the picker, city_id 1 comes from the
        // server's Paris row, and city_name holds only "Paris", without the country.
        assertEquals("female/20/5/1992/abc123/Eve Stone/eve@x.io/1/Paris/male",
                String.join("/", u.get("gender"), u.get("day"), u.get("month"), u.get("yr"), u.get("new_password"),
                        u.get("name"), u.get("email"), u.get("city_id"), u.get("city_name"), u.get("match_gender")));
    }

    @Test
    public void matchGenderRestoredAsWomenAndCancelStays() {
        // With "female" already stored, page 6 opens with women chosen, so Next works without
        // tapping a gender.
        session.storePreferenceMatchGender("female");
        SignupPage6Activity p6 = open(SignupPage6Activity.class);
        tap(p6, R.id.button_next);
        assertEquals("you'll be matched\nwith women", popupText(R.id.gender_note));
        // Cancel closes the note, and the assertNull below shows that no page starts.
        popup().getContentView().findViewById(R.id.cancel_exit).performClick();
        assertFalse(popup().isShowing());
        assertNull(started(p6));
    }

    @Test
    public void termsPopupOkayEnablesNext() {
        SignupPage2Activity p2 = open(SignupPage2Activity.class);
        tap(p2, R.id.textview_terms);
        assertTrue(popup().isShowing());
        // Okay ticks the terms box, and that alone enables Next while the date is left at its
        // default.
        popup().getContentView().findViewById(R.id.button_okay).performClick();
        assertFalse(popup().isShowing());
        assertTrue(((CheckBox) p2.findViewById(R.id.checkbox_terms)).isChecked());
        assertTrue(p2.findViewById(R.id.button_next).isEnabled());
    }

    @Test
    public void nameAndEmailAreEachRequired() {
        SignupPage4Activity p4 = open(SignupPage4Activity.class);
        type(p4, R.id.edit_text_email, "eve@x.io");
        tap(p4, R.id.button_next);
        assertNotNull(((EditText) p4.findViewById(R.id.edit_text_name)).getError());
        type(p4, R.id.edit_text_name, "Eve");
        // A lone space counts as missing, so the page checks the email after trimming.
        type(p4, R.id.edit_text_email, " ");
        tap(p4, R.id.button_next);
        assertNotNull(((EditText) p4.findViewById(R.id.edit_text_email)).getError());
        // Neither failed attempt started page 5.
        assertNull(started(p4));
    }

    @Test
    public void cityCancelClearsSearch() throws Exception {
        SignupPage5Activity p5 = pickCity();
        AutoCompleteTextView search = p5.findViewById(R.id.auto_complete_text_view_search_city);
        assertEquals("Paris, France", search.getText().toString());
        popup().getContentView().findViewById(R.id.cancel_exit).performClick();
        assertFalse(popup().isShowing());
        // Cancel also empties the search field, so a new city has to be typed.
        assertEquals("", search.getText().toString());
        assertNull(started(p5));
    }

    @Test
    public void backGoesToPreviousPage() {
        Class<?>[] pages = {EntryActivity.class, SignupPage1Activity.class, SignupPage2Activity.class,
                SignupPage3Activity.class, SignupPage4Activity.class, SignupPage5Activity.class, SignupPage6Activity.class};
        // The loop starts at 1 because EntryActivity has no page before it. Each page opened alone
        // must start the previous page itself and then finish.
        for (int i = 1; i < pages.length; i++) {
            Activity page = open(pages[i].asSubclass(Activity.class));
            page.onBackPressed();
            assertEquals(pages[i - 1].getName(), next(page));
            assertTrue(page.isFinishing());
        }
    }
}
