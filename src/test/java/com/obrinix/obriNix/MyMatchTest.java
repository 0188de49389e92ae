/*
 * Robolectric tests for the my-match screen of MainActivity and its two grid adapters, run against
 * the in-process AppServer. Each test seeds users, photos, polls and votes through server calls,
 * opens the screen with main(0), then polls with waitFor until the asynchronous loads land before
 * it checks texts, background drawables and started intents. The static helpers votes, find, text
 * and background are shared by the tests. leoAnsweredYes builds the common state in which a suitor
 * has already said yes, and every test calls create_matches before votes.
 */
package com.obrinix.obriNix;

import static com.obrinix.obriNix.MainMatchmakerTest.loader;
import static com.obrinix.obriNix.MainMatchmakerTest.main;
import static com.obrinix.obriNix.MainMatchmakerTest.width;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrinix.obriNix.adapter.GridAnalyticAdapter;
import com.obrinix.obriNix.adapter.GridPieAdapter;
import com.obrinix.obriNix.model.GridAnalyticObject;
import com.obrinix.obriNix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Map;

public class MyMatchTest extends RobolectricBase {

    /** Closes the poll with the given share of cute votes from matchers. */
    static void votes(String pollId, int cute, int total) throws Exception {
        // Set first so that the last of the total votes is the one that closes the poll.
        AppServer.setVotesPerPoll(total);
        // Voter ids v0 to v(total-1) are distinct within one call, and the first cute voters send
        // 1 while the rest send 0; votes("1", 2, 3) gives two of three, which the screen shows as
        // 67%.
        for (int i = 0; i < total; i++) call("vote_matches", "id", "v" + i, "vote", i < cute ? "1" : "0", "match_id", pollId);
    }

    /** A view of a screen or of a grid cell. */
    static View find(Object root, int id) {
        // Activity and View each have findViewById but share no type for it, so the root is cast
        // to whichever it is; any other root type throws ClassCastException.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String text(Object root, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) find(root, id)).getText().toString();
    }

    static int background(Object root, int id) {
        // Robolectric's drawable shadow records the resource id the background was inflated from,
        // so tests can compare it with an R.drawable constant such as round_pink_60.
        return shadowOf(find(root, id).getBackground()).getCreatedFromResId();
    }

    /** Leo, with a photo, has said yes to his match with the logged-in user, which 2 of 3 matchers liked. */
    static String leoAnsweredYes() throws Exception {
        String leo = signUp("Leo Smith", "leo@x.org", "male", "female");
        // A 22-pixel-wide photo lets tests tell that the match picture has loaded by checking its
        // width.
        photo(leo, 22);
        // Creates poll 1 for Leo, which the later calls address by that id.
        call("create_matches", "id", leo);
        votes("1", 2, 3);
        // Leo votes yes as position 1 of the couple, so a later yes from the logged-in user
        // completes it.
        call("insert_vote_mymatch", "id", leo, "match_id", "1", "vote", "1", "user_position", "1");
        return leo;
    }

    @Test
    public void myMatchShowsMatchFlipsAndOpensChatOnCompleteCouple() throws Exception {
        String me = loggedIn("Mia", "mia@x.org", "female", "male");
        String leo = leoAnsweredYes();
        Activity a = main(0);
        // The picture and the percent arrive asynchronously, so both are awaited; 2 of 3 cute
        // votes is 66.7%, rounded to 67%.
        waitFor(() -> width(a, R.id.myMatchPicture) == 22 && text(a, R.id.percent).equals("67%"));
        // The expected age is computed from today, so the assertion stays right as the years pass.
        int age = Period.between(LocalDate.of(1990, 4, 14), LocalDate.now()).getYears();
        assertEquals("Leo\n" + age + ", Paris\nFrance", text(a, R.id.matchInfo));
        // 67% falls in the sixties band, so the percent badge uses round_pink_60.
        assertEquals(R.drawable.round_pink_60, background(a, R.id.percent));
        assertEquals("3 voters", text(a, R.id.voters));
        ViewFlipper flipper = a.findViewById(R.id.flipper);
        // Each tap toggles the flipper between its two children.
        flipper.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        flipper.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // A yes to a match the other side already accepted completes the couple: the chat opens
        // and one push goes out.
        a.findViewById(R.id.yesButton).performClick();
        // Both effects are asynchronous, so the test waits on the started activity and the push
        // count together.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && AppServer.pushes().size() == 1);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(leo, chat.getStringExtra("userMatchID"));
        assertEquals("1", chat.getStringExtra("chatID"));
        assertEquals("Leo Smith", chat.getStringExtra("matchName"));
        // The push is addressed to Leo and names the logged-in user as his match, so to and
        // user_match_id hold the opposite sides from the chat intent.
        Map<String, String> push = AppServer.pushes().get(0);
        assertEquals(leo + " 1 Mia " + me + " 1", push.get("to") + " " + push.get("complete_match") + " "
                + push.get("name") + " " + push.get("user_match_id") + " " + push.get("match_id"));
    }

    @Test
    public void myMatchLoadFailureHidesLoaderAndVoteAnsweredAfterLeavingStillNotifies() throws Exception {
        loggedIn("Mia", "mia@x.org", "female", "male");
        leoAnsweredYes();
        // Only the match-load endpoint fails, and the screen must still hide its loader after
        // reporting the failure.
        AppServer.setDown("load_user_match.php");
        Activity failed = main(0);
        waitFor(() -> failureShown() && loader(failed, R.id.linLayMatch).getVisibility() == View.GONE);

        // With the server back up, a fresh MainActivity loads the same match.
        AppServer.setDown();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> width(c.get(), R.id.myMatchPicture) == 22);
        c.get().findViewById(R.id.yesButton).performClick();
        // The activity is torn down right after the tap, and the wait below shows that the vote
        // request still completes and sends the push.
        c.pause().stop().destroy();
        waitFor(() -> AppServer.pushes().size() == 1);
    }

    @Test
    public void percentBandsFollowEachOtherAsMatchesAreRefused() throws Exception {
        String me = loggedIn("Mia", "mia@x.org", "female", "male");
        // Five suitors with 22-pixel photos, which give polls 1 to 5 once create_matches runs.
        for (int i = 0; i < 5; i++) photo(signUp("Leo" + i, "leo" + i + "@x.org", "male", "female"), 22);
        call("create_matches", "id", me);
        // Cute and total votes per poll: 26 of 51 is 50.98%, shown as 51% in the fifties band, and
        // the rest give exactly 60, 70, 80 and 90, one per band.
        int[][] cuteTotal = {{26, 51}, {3, 5}, {7, 10}, {4, 5}, {9, 10}};
        for (int i = 0; i < 5; i++) votes(String.valueOf(i + 1), cuteTotal[i][0], cuteTotal[i][1]);
        String[] percents = {"51%", "60%", "70%", "80%", "90%"};
        int[] bands = {R.drawable.round_pink_50, R.drawable.round_pink_60, R.drawable.round_pink_70,
                R.drawable.round_pink_80, R.drawable.round_pink_90};
        Activity a = main(0);
        for (int i = 0; i < 5; i++) {
            String percent = percents[i];
            // Also waiting for the match layout to be shown keeps the assertion from running while
            // that layout is hidden.
            waitFor(() -> text(a, R.id.percent).equals(percent) && a.findViewById(R.id.linLayMatch).isShown());
            assertEquals(bands[i], background(a, R.id.percent));
            // Each refusal brings on the next poll, in the order whose percents are listed above.
            a.findViewById(R.id.noButton).performClick();
        }
    }

    @Test
    public void noMatchShowsUpcomingGridOrNoMatchesYet() throws Exception {
        String me = loggedIn("Mia", "mia@x.org", "female", "male");
        Activity a = main(0);
        // With no polls at all, both no-data messages show.
        waitFor(() -> text(a, R.id.textview_no_data_message_1).equals("no matches yet..."));
        assertTrue(find(a, R.id.textview_no_data_message_2).isShown());
        assertEquals("take your best shot to be matched!", text(a, R.id.textview_no_data_message_2));
        photo(signUp("Leo", "leo@x.org", "male", "female"), 22);
        photo(signUp("Max", "max@x.org", "male", "female"), 33);
        // Two suitors with no votes give polls that are still open, so the screen shows the
        // upcoming grid instead of a match.
        call("create_matches", "id", me);
        Activity b = main(0);
        GridView grid = b.findViewById(R.id.gridAnalytic);
        waitFor(() -> grid.isShown());
        assertEquals("upcoming matches...", text(b, R.id.textview_no_data_message_1));
        assertEquals("2 waiting, sit tight!", text(b, R.id.textview_no_data_message_2));
        assertEquals(2, grid.getAdapter().getCount());
        // a refresh loads the open polls anew
        LocalBroadcastManager.getInstance(b).sendBroadcastSync(new Intent("TAG_REFRESH_MY_MATCH"));
        // sendBroadcastSync ran the receiver before returning, so the loader is already visible
        // here.
        View loader = loader(b, R.id.linLayMatch);
        assertEquals(View.VISIBLE, loader.getVisibility());
        waitFor(() -> loader.getVisibility() == View.GONE);
        // The count is still 2 after the reload, so a refresh replaces the grid data rather than
        // adding to it.
        assertEquals(2, grid.getAdapter().getCount());

        // GridPieAdapter is tested on its own with two entries whose photos are 21 and 31 pixels
        // wide, so the photo shown in a reused cell can be told by its width.
        GridPieAdapter pie = new GridPieAdapter(b);
        ArrayList<GridAnalyticObject> upcoming = new ArrayList<>();
        for (int width : new int[]{21, 31}) {
            GridAnalyticObject o = new GridAnalyticObject();
            o.setImage(freshPhotoUrl(me, width));
            upcoming.add(o);
        }
        pie.setData(upcoming);
        recycledCellKeepsItsImage(pie, grid, R.id.list_analytic_image, upcoming.get(1).getImage(), 21);
    }

    @Test
    public void voteResultsGridRoundsColoursAndFlipsAboveHalf() throws Exception {
        // A bare GridView serves as the parent that getView inflates cells into.
        Context c = RuntimeEnvironment.getApplication();
        GridView grid = new GridView(c);
        GridAnalyticAdapter adapter = new GridAnalyticAdapter(c);
        grid.setAdapter(adapter);
        String leo = signUp("Leo", "leo@x.org", "male", "female");
        ArrayList<GridAnalyticObject> list = new ArrayList<>();
        // 50.5 and 50.4 lie on either side of the rounding point: the first shows as 51% and the
        // second as 50%.
        for (String vote : new String[]{"50.5", "50.4"}) {
            GridAnalyticObject o = new GridAnalyticObject();
            o.setImage(freshPhotoUrl(leo, list.isEmpty() ? 21 : 31));
            o.setVote(vote);
            // The voters text carries HTML bold tags, which the cell renders, so its plain text
            // reads 7 voters.
            o.setVoters("<b>7</b> voters");
            list.add(o);
        }
        adapter.setData(list);
        recycledCellKeepsItsImage(adapter, grid, R.id.list_analytic_image, list.get(1).getImage(), 21);
        View cell = adapter.getView(0, null, grid);
        assertEquals("51% 51%", text(cell, R.id.list_analytic_percent) + " " + text(cell, R.id.list_analytic_percent_i));
        // Above half, both faces of the cell use round_pink.
        assertEquals(R.drawable.round_pink, background(cell, R.id.list_analytic_percent));
        assertEquals(R.drawable.round_pink, background(cell, R.id.list_analytic_percent_i));
        assertEquals("7 voters", text(cell, R.id.list_analytic_voters));
        ViewFlipper flipper = cell.findViewById(R.id.list_analytic_flipper);
        flipper.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        flipper.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        // The third tap leaves the cell on its back face, so the reuse below has to reset it.
        flipper.performClick();
        // the recycled cell turns back to its front, shows the blue 50% and no longer flips
        assertEquals(cell, adapter.getView(1, cell, grid));
        // getView reused the passed cell and turned its flipper back to the front face.
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals("50% 50%", text(cell, R.id.list_analytic_percent) + " " + text(cell, R.id.list_analytic_percent_i));
        // At 50% both faces switch to round_blue.
        assertEquals(R.drawable.round_blue, background(cell, R.id.list_analytic_percent));
        assertEquals(R.drawable.round_blue, background(cell, R.id.list_analytic_percent_i));
        // The 50% cell ignores taps, although the same view flipped while it showed the 51% item.
        flipper.performClick();
        assertEquals(0, flipper.getDisplayedChild());
    }
}
