/*
 * Robolectric tests of GCM handling: token registration, token refresh and GCMPushReceiverService.
 * That service turns each push into a local broadcast when the app is in the foreground, and into
 * a notification when it is not. push starts the service with the given extras, optionally empties
 * the running-process list so the app looks backgrounded, and returns the notification it posted.
 * listen collects local broadcasts into received, and push clears both notifications and received
 * first, so each call is judged on its own.
 */
package com.obrinix.obriNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.obrinix.obriNix.gcm.GCMPushReceiverService;
import com.obrinix.obriNix.gcm.GCMRegistrationIntentService;
import com.obrinix.obriNix.gcm.GCMTokenRefreshListenerService;
import com.obrinix.obriNix.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PushTest extends RobolectricBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Local broadcasts caught by listen, in arrival order.
     */
    private final List<Intent> received = new ArrayList<>();

    private void listen(String... actions) {
        for (String action : actions) {
            // One receiver per action, all adding to the same list.
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter(action));
        }
    }

    /** Delivers a push with the given key/value pairs, in the background or not; returns the notification. */
    private Notification push(boolean background, String... pairs) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared first, so the lookup below finds only what this push posted.
        nm.cancelAll();
        received.clear();
        if (background) {
            // With no running processes the service sees the app as not in the foreground, so it
            // notifies instead of broadcasting.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        }
        Intent intent = new Intent(app, GCMPushReceiverService.class);
        // Pairs come as key then value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
        // Local broadcasts are delivered through the main looper, so it is run before received is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when this push posted no notification under this id.
        return shadowOf(nm).getNotification(235);
    }

    private static Intent opens(Notification n) {
        // The intent saved in the notification's PendingIntent is the screen a tap would open.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void registrationPostsTokenAndBroadcasts() throws Exception {
        String id = loggedIn("Ann Lee", "ann@x.example", "1", "0");
        listen("RegistrationSuccess", "RegistrationTokenSent");
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, new Intent()).create().handleIntent();
        // Success arrives before token sent, and the broadcast token is the one the server stored.
        waitFor(() -> received.size() == 2);
        assertEquals("RegistrationSuccess", received.get(0).getAction());
        assertEquals("RegistrationTokenSent", received.get(1).getAction());
        assertEquals(received.get(0).getStringExtra("token"), AppServer.user(id).get("token"));
    }

    @Test
    public void tokenRefreshRegistersAgain() {
        Robolectric.buildService(GCMTokenRefreshListenerService.class, new Intent()).create().startCommand(0, 1);
        // A refresh does nothing but start the registration service again.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void chatMessageBroadcastsInForegroundAndOpensChatFromBackground() {
        listen("pushnotification");
        String[] message = {"message", "hi", "title", "Bob", "id", "7", "match_id", "3", "sound_message_switch", "1"};
        // In the foreground a chat message posts no notification, only a broadcast with noti_type
        // message and the sender under name.
        assertNull(push(false, message));
        Intent local = received.get(0);
        assertEquals("message", local.getStringExtra("noti_type"));
        assertEquals("hi", local.getStringExtra("message"));
        assertEquals("Bob", local.getStringExtra("name"));
        assertEquals("3", local.getStringExtra("match_id"));
        // From the background the notification opens the chat room, with id, match_id and title
        // mapped to userMatchID, chatID and matchName.
        Intent chat = opens(push(true, message));
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("7", chat.getStringExtra("userMatchID"));
        assertEquals("3", chat.getStringExtra("chatID"));
        assertEquals("Bob", chat.getStringExtra("matchName"));
    }

    @Test
    public void eachKindGoesToItsBroadcastOrNotification() {
        listen("pushnotification");
        // push keys and values | noti_type broadcast in the foreground | screen opened from the background
        String[][][] kinds = {
                {{"message", "hi", "title", "Bob", "id", "7", "sound_message_switch", "1"}, {}, {}},
                {{"message", "hi", "title", "Bob", "id", "7", "match_id", "3", "sound_message_switch", "0"}, {"message"}, {}},
                {{"user_mymatch_id", "2", "user_match_id", "7", "name", "Bob"}, {"match"}, {"MainActivity"}},
                {{"approval", "1", "target_id", "2", "active_code", "1"}, {"approval"}, {"MainActivity"}},
                {{"complete_match", "1", "name", "Bob", "user_match_id", "7", "match_id", "3"}, {"complete_match"}, {"ChatRoomActivity"}},
                {{"close_match", "1", "match_id", "3", "user_match_id", "7"}, {"close_match"}, {}},
                {{"remind_open_matches", "1", "topic", "t", "content", "c"}, {"remind_open_matches"}, {"MainActivity"}},
                {{"remind_waiting_matches", "1", "topic", "t", "content", "c"}, {"remind_waiting_matches"}, {"MainActivity"}},
                {{"remind_take_photo", "1", "topic", "t", "content", "c"}, {"remind_take_photo"}, {"MainActivity"}}};
        // Foreground pass: no kind posts a notification, and each broadcasts at most its listed
        // type; the first row lacks match_id and broadcasts nothing.
        for (String[][] kind : kinds) {
            String name = kind[0][0];
            assertNull(name, push(false, kind[0]));
            assertEquals(name, kind[1].length, received.size());
            if (kind[1].length > 0) assertEquals(name, kind[1][0], received.get(0).getStringExtra("noti_type"));
        }
        // Background pass: nothing is broadcast, and only kinds with a listed screen notify, so
        // the message with sound_message_switch 0 and close_match post no notification.
        for (String[][] kind : kinds) {
            String name = kind[0][0];
            Notification n = push(true, kind[0]);
            assertEquals(name, 0, received.size());
            if (kind[2].length == 0) assertNull(name, n);
            else assertEquals(name, "com.obrinix.obriNix." + kind[2][0], opens(n).getComponent().getClassName());
        }
    }
}
