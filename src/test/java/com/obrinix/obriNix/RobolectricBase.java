package com.obrinix.obriNix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.helper.CustomVolleyRequest;
import com.obrinix.obriNix.server.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Shared by the tests: the server stand-in on 127.0.0.1, a wait on the main looper, a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricBase {

    @Before
    public void startServer() throws Exception {
        AppServer.start();
        AppServer.reset();
    }

    /** Runs the main looper, where Volley's answers and the app's delayed posts land, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Posts to the server stand-in with the given name/value pairs. */
    protected static String call(String path, String... pairs) throws Exception {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) p.put(pairs[i], pairs[i + 1]);
        return AppServer.answer(path, p);
    }

    /** Uploads a JPEG as the user's profile photo; its width tells it apart. */
    protected static void photo(String id, int width) throws Exception {
        upload(id, width, "p" + width, "1");
    }

    /** Uploads a photo under a name used nowhere before, so no image cache holds it, and returns its URL. */
    protected static String freshPhotoUrl(String id, int width) throws Exception {
        String name = "f" + System.nanoTime();
        upload(id, width, name, "0");
        return AppConfig.URL_PICTURES + "/" + id + "/" + name + ".JPG";
    }

    private static void upload(String id, int width, String name, String profile) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        call("pics_create", "name", id, "timestamp", name, "profile", profile,
                "image", Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    protected static int bitmapWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * A laid-out cell shows item 0's image (firstWidth wide), is bound to item 1, whose image at
     * secondUrl is not loaded yet, and at once to item 0 again: once item 1's image has come,
     * the cell still shows item 0's.
     */
    protected static void recycledCellKeepsItsImage(Adapter adapter, ViewGroup grid, int imageId,
                                                    String secondUrl, int firstWidth) throws Exception {
        View cell = adapter.getView(0, null, grid);
        cell.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(900, MeasureSpec.EXACTLY));
        cell.layout(0, 0, 300, 900);
        ImageView image = cell.findViewById(imageId);
        waitFor(() -> bitmapWidth(image) == firstWidth);
        adapter.getView(1, cell, grid);
        adapter.getView(0, cell, grid);
        // this load joins a pending full-size load of the same image, and comes with it
        boolean[] came = {false};
        CustomVolleyRequest.getInstance(grid.getContext()).getImageLoader().get(secondUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                came[0] = response.getBitmap() != null;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                came[0] = true;
            }
        });
        waitFor(() -> came[0]);
        assertEquals(firstWidth, bitmapWidth(image));
    }

    /** Whether the last toast is the message the app shows when a request fails. */
    protected static boolean failureShown() {
        return RuntimeEnvironment.getApplication().getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast());
    }

    /** The popup shown last. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Signs a user up on the server (as the crop screen does) and returns its id. */
    protected static String signUp(String name, String email, String gender, String matchGender) throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("gender", gender);
        fields.put("day", "14");
        fields.put("month", "3");
        fields.put("yr", "1990");
        fields.put("name", name);
        fields.put("email", email);
        fields.put("password", "secret1");
        fields.put("city_id", "1");
        fields.put("match_gender", matchGender);
        fields.put("active_code", "3");
        return new JSONObject(AppServer.answer("v1/signup", fields)).getString("id");
    }

    /** Signs a user up and stores the login session on this device, as LoginActivity does. */
    protected static String loggedIn(String name, String email, String gender, String matchGender) throws Exception {
        String id = signUp(name, email, gender, matchGender);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(name, id, gender, "");
        return id;
    }
}
