/*
 * Each public show method picks a title, a text and a target Intent and hands them to
 * showNotification. That method wraps the intent in a PendingIntent, makes sure the channel exists
 * on API 26 and up, and posts under one fixed id. isAppIsInBackground is a static check callers
 * can run before posting.
 */
package com.obrinix.obriNix.helper;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.obrinix.obriNix.ChatRoomActivity;
import com.obrinix.obriNix.MainActivity;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.model.Constants;

import java.util.List;

/**
 * Posts the system notification for a push that arrives while the app is in the background. All
 * kinds share Constants.NOTIFICATION_ID, so a newer one replaces the one shown. A chat message or a
 * complete match opens ChatRoomActivity, the others MainActivity.
 */
public class NotificationHandler {

    /**
     * Also used as the channel's id on API 26 and up; the channel's visible name is the app name.
     */
    private static final String CHANNEL_ID = "obriNix";

    private Context mContext;

    public NotificationHandler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * True when no foreground process of this package is running.
     */
    public static boolean isAppIsInBackground(Context context) {
        // Only a process named exactly as the package counts, so other processes of the app never
        // make it foreground. A null process list is treated as background.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }

    // chat message: match_id is the chat, id the sender
    public void showNotificationMessage(String title, String message, String match_id, String id, String noti_type) {
        // Here the sender id becomes userMatchID, match_id becomes chatID, and the title becomes
        // the chat room's heading.
        showNotification(title, message, chatIntent(id, match_id, title));
    }

    public void showNotificationMatch(String user_match_id, String user_mymatch_id, String user_name, String noti_type) {
        // A null name falls back to the plain text without a name.
        String text = user_name != null ? "You have a new match with " + user_name + "!" : "You have a new match!";
        showNotification(mContext.getString(R.string.app_name), text, new Intent(mContext, MainActivity.class));
    }

    /**
     * The notification opens the new match's chat: target_id becomes userMatchID and match_id
     * becomes chatID.
     */
    public void showNotificationSuccessfulMatch(String user_name, String match_id, String target_id, String noti_type) {
        showNotification(mContext.getString(R.string.app_name), "It's a match! Chat with " + user_name,
                chatIntent(target_id, match_id, user_name));
    }

    public void showNotificationApproval(String is_approve, String target_id, String noti_type, String active_code, String message) {
        showNotification(mContext.getString(R.string.app_name), message, new Intent(mContext, MainActivity.class));
    }

    public void showNotificationRemindOpenMatches(String topic, String content, String noti_type) {
        showNotification(topic, content, new Intent(mContext, MainActivity.class));
    }

    public void showNotificationRemindWaitingMatches(String topic, String content, String noti_type) {
        showNotification(topic, content, new Intent(mContext, MainActivity.class));
    }

    public void showNotificationRemindTakePhoto(String topic, String content, String noti_type) {
        showNotification(topic, content, new Intent(mContext, MainActivity.class));
    }

    /**
     * The extra keys must match the ones ChatRoomActivity reads in onCreate.
     */
    private Intent chatIntent(String userMatchID, String chatID, String matchName) {
        Intent intent = new Intent(mContext, ChatRoomActivity.class);
        intent.putExtra("userMatchID", userMatchID);
        intent.putExtra("chatID", chatID);
        intent.putExtra("matchName", matchName);
        return intent;
    }

    private void showNotification(String title, String text, Intent intent) {
        // NEW_TASK is needed to start an activity from outside an activity. CLEAR_TOP reuses an
        // existing instance in the task and pops whatever lies above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every post uses request code 0, and Intent matching ignores extras. With UPDATE_CURRENT,
        // two chat notifications therefore share one PendingIntent that carries the newest extras,
        // which fits the single notification id.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and from API 31 a PendingIntent must state whether it
        // is mutable.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on a channel
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel whose id already exists does not make a second one, so repeating
            // this on every post is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The channel id passed to the builder is ignored below API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // With one fixed id, each new push replaces the notification still showing, whatever its
        // kind.
        notificationManager.notify(Constants.NOTIFICATION_ID, builder.build());
    }
}
