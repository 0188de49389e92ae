/*
 * Tests the gallery pick through GalleryCropActivity, and AlbumActivity's grid of the user's
 * photos on AppServer. The grid's labels, cell recycling, per-photo popups, delete,
 * set-as-profile, retake, load and action failures, and an empty album are all covered. pic seeds
 * server pictures whose timestamp is the name the grid shows. grid waits for a load to finish, and
 * button looks inside the latest popup shown, so it must follow the tap that opens that popup.
 */
package com.obrinix.obriNix;

import static com.obrinix.obriNix.CameraCropTest.opened;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.adapter.GridAlbumAdapter;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.model.AlbumObject;
import com.obrinix.obriNix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class GalleryAlbumTest extends RobolectricBase {

    /**
     * The timestamp is the name the album shows, such as "p3". Profile "1" makes the picture the
     * profile photo.
     */
    static void pic(String id, String name, String profile) throws Exception {
        call("pics_create.php", "image", "AAAA", "name", id, "timestamp", name, "profile", profile);
    }

    static View button(int id) {
        return popup().getContentView().findViewById(id);
    }

    static GridView grid(AlbumActivity a, int count) throws Exception {
        GridView grid = a.findViewById(R.id.gridView);
        // The album loads asynchronously. The grid counts as loaded once it is visible and has
        // exactly count cells.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == count);
        return grid;
    }

    static AlbumActivity album(Intent intent) {
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    @Test
    public void galleryPhotoIsCroppedAndAlbumCameraReopensGalleryCrop() throws Exception {
        String id = loggedIn("Eve", "eve@x.com", "female", "male");
        Activity g = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("sourceActivity", "profile")).setup().get();
        // Cancelling the pick sends the user back to the source screen.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        opened(g, ProfileActivity.class);

        g = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("sourceActivity", "profile")).setup().get();
        IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.fromFile(CameraCropTest.jpeg("shot.jpg", ExifInterface.ORIENTATION_NORMAL));
        // A picked Uri finishes the gallery screen and opens the gallery crop with the source
        // passed on. The Uri is kept in the session.
        shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(g.isFinishing());
        Intent cropIntent = opened(g, GalleryCropActivity.class);
        assertEquals("profile", cropIntent.getStringExtra("sourceActivity"));
        assertEquals(picked.toString(), new SessionManager(g).getImageDetails().get("imageUri"));

        Activity crop = Robolectric.buildActivity(GalleryCropActivity.class, cropIntent).setup().get();
        Intent albumIntent = CameraCropTest.cropAndUpload(crop);
        String saved = albumIntent.getStringExtra("savedAlbumImage");
        assertNotNull(AppServer.picture(id, saved));

        // fromGallery makes the album's saved-image popup reopen the gallery crop instead of the
        // camera. The retake also deletes the saved picture from the server.
        assertTrue(albumIntent.getBooleanExtra("fromGallery", false));
        AlbumActivity a = album(albumIntent);
        waitFor(() -> popup() != null && popup().isShowing());
        button(R.id.popup_album_saved_image_btn_camera).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent again = opened(a, GalleryCropActivity.class);
        assertEquals("album", again.getStringExtra("sourceActivity"));
        assertEquals("album", again.getStringExtra("finalReturnActivity"));
        assertNull(AppServer.picture(id, saved));
    }

    @Test
    public void albumShowsLabelsLoadsPagesAndDeletesTappedPhoto() throws Exception {
        String id = loggedIn("Fay", "fay@x.com", "female", "male");
        pic(id, "p1", "1");
        // setNewPhotoState sets the state later uploads get. p2 is made pending ("1") and p3
        // approved ("2"). The grid lists them newest first: p3, p2, p1.
        AppServer.setNewPhotoState("1");
        pic(id, "p2", "0");
        AppServer.setNewPhotoState("2");
        pic(id, "p3", "0");
        AlbumActivity a = album(new Intent());
        GridView grid = grid(a, 3);
        String[] names = {"p3", "p2", "p1"}, labels = {"", "pending", "profile"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((AlbumObject) grid.getItemAtPosition(i)).getName());
            TextView label = grid.getChildAt(i).findViewById(R.id.list_album_label);
            assertEquals(labels[i], label.getVisibility() == View.VISIBLE ? label.getText().toString() : "");
        }
        // Only the approved cell shows a tick. The loop feeds that cell back for the pending and
        // profile rows and checks the tick is cleared. Each pass resets it to row 0 so it starts
        // ticked.
        View cell = grid.getChildAt(0);
        assertNotNull(((ImageView) cell.findViewById(R.id.list_album_approval)).getDrawable());
        // the approved cell recycled for the pending, then the profile photo drops its tick
        for (int i = 1; i < 3; i++) {
            assertSame(cell, grid.getAdapter().getView(i, cell, grid));
            assertNull(((ImageView) cell.findViewById(R.id.list_album_approval)).getDrawable());
            grid.getAdapter().getView(0, cell, grid);
        }

        // The profile photo's cell opens no popup.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertNull(popup());
        // An approved photo's popup offers set, not retake. Its delete removes only that picture
        // and restarts the album.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, button(R.id.popup_album_image_btn_set).getVisibility());
        assertEquals(View.GONE, button(R.id.popup_album_image_btn_retake).getVisibility());
        button(R.id.popup_album_image_btn_delete).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        opened(a, AlbumActivity.class);
        assertTrue(a.isFinishing());
        assertNull(AppServer.picture(id, "p3"));
        assertNotNull(AppServer.picture(id, "p2"));

        GridAlbumAdapter photos = new GridAlbumAdapter(a);
        ArrayList<AlbumObject> items = new ArrayList<>();
        // Two approved items whose photos differ in width, 21 and 31, so the base helper can tell
        // by width which photo a recycled cell shows.
        for (int width : new int[]{21, 31}) {
            AlbumObject o = new AlbumObject();
            o.setImage(freshPhotoUrl(id, width));
            o.setPending("2");
            items.add(o);
        }
        photos.setData(items);
        recycledCellKeepsItsImage(photos, grid, R.id.list_album_image, items.get(1).getImage(), 21);
    }

    @Test
    public void albumRetakesLonePendingPhotoAndSetsSavedOneAsProfile() throws Exception {
        String id = loggedIn("Gia", "gia@x.com", "female", "male");
        pic(id, "p1", "1");
        AppServer.setNewPhotoState("1");
        pic(id, "p2", "0");
        // After p1 is deleted, the pending p2 is the only photo.
        call("deletePicture.php", "id", id, "imageName", "p1");
        // savedAlbumImage makes the album open with a popup for that picture.
        AlbumActivity a = album(new Intent().putExtra("savedAlbumImage", "p2"));
        waitFor(() -> popup() != null && popup().isShowing());
        PopupWindow saved = popup();
        GridView grid = grid(a, 1);
        // Tapping the cell opens a second popup, which replaces the saved one as the latest popup.
        // For the lone pending photo, retake is offered instead of delete.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNotSame(saved, popup());
        assertEquals(View.GONE, button(R.id.popup_album_image_btn_delete).getVisibility());
        button(R.id.popup_album_image_btn_retake).performClick();
        Intent camera = opened(a, CameraActivity.class);
        assertEquals("album", camera.getStringExtra("sourceActivity"));
        assertEquals("album", camera.getStringExtra("finalReturnActivity"));

        // The earlier saved-image popup is still usable. Its set button makes p2 the profile photo
        // and opens the profile screen.
        saved.getContentView().findViewById(R.id.popup_album_saved_image_btn_set).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        opened(a, ProfileActivity.class);
        assertEquals("p2", AppServer.user(id).get("profile"));
    }

    @Test
    public void albumFailuresShowTheGridAgain() throws Exception {
        String id = loggedIn("Ivy", "ivy@x.com", "female", "male");
        pic(id, "p1", "1");
        pic(id, "p2", "0");
        AppServer.setDown("loadAlbum.php");
        GridView failed = album(new Intent()).findViewById(R.id.gridView);
        waitFor(() -> failureShown() && failed.getVisibility() == View.VISIBLE);

        // Both actions fail here, so the checks below show that neither the delete nor the profile
        // change reached the server.
        AppServer.setDown("deletePicture.php", "setProfilePicture.php");
        AlbumActivity a = album(new Intent());
        GridView grid = grid(a, 2);
        for (int button : new int[]{R.id.popup_album_image_btn_delete, R.id.popup_album_image_btn_set}) {
            ShadowToast.reset();
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            button(button).performClick();
            // The grid is hidden as soon as an action starts, and must come back after the
            // failure.
            assertEquals(View.GONE, grid.getVisibility());
            waitFor(() -> failureShown() && grid.getVisibility() == View.VISIBLE);
        }
        assertNotNull(AppServer.picture(id, "p2"));
        assertEquals("p1", AppServer.user(id).get("profile"));
    }

    @Test
    public void albumWithoutPhotosGoesToMainAndBackGoesToProfile() throws Exception {
        loggedIn("Hal", "hal@x.com", "male", "female");
        AlbumActivity a = album(new Intent());
        // An album with no photos forwards to the main screen once its load returns.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        opened(a, MainActivity.class);
        a.findViewById(R.id.backButton).performClick();
        opened(a, ProfileActivity.class);
    }
}
