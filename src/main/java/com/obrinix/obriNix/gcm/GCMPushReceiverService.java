/*
 * Turns incoming GCM data messages into either in-app broadcasts or system notifications.
 * onMessageReceived checks the bundle for marker keys, copies the payload into shared String
 * fields, tags it with a noti_type and calls one private sender per message kind. Each marker is
 * tested independently, so a bundle carrying several markers produces several sends, and later
 * blocks overwrite fields set by earlier ones. Every sender builds a "pushnotification" intent.
 * When NotificationHandler reports the app is not in the background, the intent goes out through
 * LocalBroadcastManager; otherwise the matching NotificationHandler method shows it, except
 * close-match events, which are dropped in the background.
 */
package com.obrinix.obriNix.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmListenerService;
import com.obrinix.obriNix.helper.NotificationHandler;

public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Scratch state shared by all blocks of onMessageReceived; each block assigns the fields it
     * reads before calling its sender, so a value only carries over when a block leaves that field
     * unassigned.
     */
    String message,title,id,match_id,user_name,noti_type,user_match_id,user_mymatch_id,close_match
            ,approval,active_code,topic,content,sound_message_switch;

    @Override
    public void onMessageReceived(String from,final Bundle bundle) {

        // A chat message needs message, title, id, match_id and sound_message_switch all present;
        // if any is missing, no chat notification is produced, though the later blocks still run.
        if (bundle.getString("message") != null)
        {
            if (bundle.getString("title") != null)
                if (bundle.getString("id") != null)
                    if (bundle.getString("match_id") != null)
                        if (bundle.getString("sound_message_switch") != null) {

            message = bundle.getString("message");
            title = bundle.getString("title");
            id = bundle.getString("id");
            match_id = bundle.getString("match_id");
            // The literal noti_type travels in the intent so a receiver of the shared
            // "pushnotification" action can tell which kind of event arrived.
            noti_type = "message";
            sound_message_switch = bundle.getString("sound_message_switch");

            sendNotification(message,title,id,match_id,noti_type,sound_message_switch);

                        }
        }
        // notif match
        //user_match_id = id of user who creates the match
        //user_mymatch_id = id of user who joined the match

        if (bundle.getString("user_mymatch_id") != null) {

            // Only user_mymatch_id gates this block; user_match_id and name are read as they are
            // and may be null in the intent.
            user_match_id = bundle.getString("user_match_id");
            user_mymatch_id = bundle.getString("user_mymatch_id");
            user_name = bundle.getString("name");
            noti_type = "match";

            sendVotedMatch(user_match_id,user_mymatch_id,user_name,noti_type);
        }

        if (bundle.getString("approval") != null) {

            String is_approve = bundle.getString("approval");

            // is_approve cannot be null here because of the check above. The code picks the
            // user-facing text: "1" accepted, "0" rejected, "6" inappropriate; any other code
            // leaves message as the field already held, and the raw code is still forwarded as
            // approval.
            if (is_approve.equals("1"))
            {
                message = "your photo is accepted!";
            }else if (is_approve.equals("0")){
                message = "your photo was rejected, take another photo";
            }else if (is_approve.equals("6")){
                message = "inappropriate photo";
            }

            // For approvals the recipient id comes from the target_id key, not id, and is stored
            // in the shared id field.
            id = bundle.getString("target_id");
            active_code = bundle.getString("active_code");
            noti_type = "approval";
            approval = is_approve;

            sendApproval(approval,id,noti_type,active_code,message);
        }

        // Only the presence of complete_match is tested; its value is not read. The sender's
        // display name travels in the title field.
        if (bundle.getString("complete_match") != null) {

            title = bundle.getString("name");
            id = bundle.getString("user_match_id");
            match_id = bundle.getString("match_id");
            noti_type = "complete_match";

            sendCompletedMatch(title,id,match_id,noti_type);
        }

        if (bundle.getString("close_match") != null) {

            close_match = bundle.getString("close_match");
            match_id = bundle.getString("match_id");
            user_match_id = bundle.getString("user_match_id");
            noti_type = "close_match";

            sendCloseMatch(close_match,match_id,user_match_id,noti_type);
        }

        // As with the other reminder markers, only the key's presence matters; the payload comes
        // from topic and content.
        if (bundle.getString("remind_open_matches") != null) {

            topic = bundle.getString("topic");
            content = bundle.getString("content");
            noti_type = "remind_open_matches";

            remindOpenMatches(topic, content, noti_type);
        }

        if (bundle.getString("remind_waiting_matches") != null) {

            topic = bundle.getString("topic");
            content = bundle.getString("content");
            noti_type = "remind_waiting_matches";

            remindWaitingMatches(topic, content, noti_type);
        }

        if (bundle.getString("remind_take_photo") != null) {

            topic = bundle.getString("topic");
            content = bundle.getString("content");
            noti_type = "remind_take_photo";

            remindTakePhoto(topic, content, noti_type);
        }
    }

    /**
     * Chat messages: in the foreground the broadcast carries all fields; in the background a
     * notification is shown only when sound_message_switch is exactly "1", so any other value
     * shows nothing. The caller has already ensured the switch is non-null.
     */
    private void sendNotification(String message,String title,String id,String match_id,String noti_type,String sound_message_switch) {

        Intent intent = new Intent("pushnotification");
        intent.putExtra("message", message);
        intent.putExtra("name",title);
        intent.putExtra("id", id);
        intent.putExtra("match_id",match_id);
        intent.putExtra("noti_type", noti_type);
        intent.putExtra("sound_message_switch",sound_message_switch);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {

            if(sound_message_switch.equals("1")) {

                notificationHandler.showNotificationMessage(title, message, match_id, id, noti_type);
            }
        }
    }

    /**
     * The broadcast carries the name under user_name, while the chat and completed-match senders
     * use the key name, so receivers must read the key that belongs to each noti_type.
     */
    private void sendVotedMatch(String user_match_id, String user_mymatch_id, String user_name, String noti_type){

        Intent intent = new Intent("pushnotification");
        intent.putExtra("user_match_id", user_match_id);
        intent.putExtra("user_mymatch_id", user_mymatch_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("noti_type", noti_type);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            notificationHandler.showNotificationMatch(user_match_id, user_mymatch_id, user_name, noti_type);
        }
    }

    /**
     * The order of match_id and target_id differs between this method's parameters and the call to
     * showNotificationSuccessfulMatch below.
     */
    private void sendCompletedMatch(String user_name, String target_id, String match_id, String noti_type){

        Intent intent = new Intent("pushnotification");
        intent.putExtra("name", user_name);
        intent.putExtra("id", target_id);
        intent.putExtra("match_id", match_id);
        intent.putExtra("noti_type", noti_type);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            notificationHandler.showNotificationSuccessfulMatch(user_name, match_id, target_id, noti_type);
        }
    }

    /**
     * Approval broadcasts forward both the raw code and the prepared message, so a foreground
     * receiver can use either.
     */
    private void sendApproval(String is_approve,String target_id,String noti_type,String active_code, String message){

        Intent intent = new Intent("pushnotification");
        intent.putExtra("approval", is_approve);
        intent.putExtra("id", target_id);
        intent.putExtra("noti_type", noti_type);
        intent.putExtra("active_code",active_code);
        intent.putExtra("message",message);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else {
            notificationHandler.showNotificationApproval(is_approve, target_id, noti_type, active_code, message);
        }
    }

    /**
     * No NotificationHandler instance is created here; the background check is called on the class
     * directly.
     */
    private void sendCloseMatch(String close_match, String match_id, String user_match_id, String noti_type){

        Intent intent = new Intent("pushnotification");
        intent.putExtra("close_match", close_match);
        intent.putExtra("match_id", match_id);
        intent.putExtra("user_match_id", user_match_id);
        intent.putExtra("noti_type",noti_type);

        // only delivered while the app is in the foreground
        if (!NotificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Reminder broadcasts carry only noti_type; topic and content reach the user solely through
     * the background notification.
     */
    private void remindOpenMatches(String topic, String content, String noti_type) {

        Intent intent = new Intent("pushnotification");
        intent.putExtra("noti_type", noti_type);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {

            notificationHandler.showNotificationRemindOpenMatches(topic, content, noti_type);
        }
    }

    private void remindWaitingMatches(String topic, String content, String noti_type) {

        Intent intent = new Intent("pushnotification");
        intent.putExtra("noti_type", noti_type);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {

            notificationHandler.showNotificationRemindWaitingMatches(topic, content, noti_type);
        }
    }

    private void remindTakePhoto(String topic, String content, String noti_type) {

        Intent intent = new Intent("pushnotification");
        intent.putExtra("noti_type", noti_type);

        NotificationHandler notificationHandler = new NotificationHandler(this.getApplicationContext());

        if (!notificationHandler.isAppIsInBackground(this.getApplicationContext())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {

            notificationHandler.showNotificationRemindTakePhoto(topic, content, noti_type);
        }
    }
}
