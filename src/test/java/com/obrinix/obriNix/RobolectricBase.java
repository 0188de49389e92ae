package com.obrinix.obriNix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.server.AppServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        call("pics_create", "name", id, "timestamp", "p" + width, "profile", "1",
                "image", Base64.getEncoder().encodeToString(out.toByteArray()));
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
