/*
 * Shows the signed-in user a pair of profile pictures from the server and records a "1" (cute) or
 * "0" (pass) vote on that pair. onCreateView reads the user id, schedules the first poll_load 1.5
 * s later and checks for a voting suspension. A button tap first asks the status endpoint for the
 * user's active code: only ACTIVE_COMPLETE goes on to prevote_update, and any other code opens a
 * popup instead. prevote_update posts the vote with the match id that poll_load stored in
 * SessionVote, then schedules the next pair. A local "TAG_REFRESH_POLL" broadcast, received only
 * between onResume and onPause, also reloads the pair.
 */
package com.obrinix.obriNix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.control.SessionVote;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle methods and the Volley callbacks, which Volley delivers
 * on the main thread, so no locking is used.
 */
public class MainMatchmakerPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Display size in pixels, read in onCreateView and used only to size the popup to the full
     * screen.
     */
    int screenWidth;
    int screenHeight;
    private ImageView pictureLeft;
    private ImageView pictureRight;
    private LinearLayout matchMakingBox;
    private LinearLayout suspensionBox;
    private TextView timer_counter;

    private Button cuteButton;
    private Button passButton;
    private LinearLayout loaderView;
    private LinearLayout linLayBlank;
    private TextView linLayBlankInfo;
    /**
     * Assigned by popup and dismissed by the listener fields below, so those listeners only make
     * sense after popup has run.
     */
    private PopupWindow popupWindow;

    private ImageLoader imageLoader;
    SessionManager session;
    /**
     * The user's id from SessionManager, read once in onCreateView and sent with every request
     * this fragment makes.
     */
    String id;

    SessionVote session_vote;
    /**
     * Reassigned from SessionVote in prevote_update just before the vote request, and read later
     * when Volley calls getParams.
     */
    String match_id;

    /**
     * "1" for the cute button, "0" for the pass button; set in onClick before the status check.
     */
    String vote;

    /**
     * Last active code returned by the status endpoint, compared against
     * AppConfig.ACTIVE_COMPLETE.
     */
    String active_code;

    MyReceiver receiver;

    /**
     * Both countdown values are filled by verify_suspension; suspension_box times the countdown
     * from countdown_milsecs.
     */
    int countdown_hrs;
    int countdown_milsecs;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_tab_1, container, false);

        // Pixel size of the whole display, not of the container.
        DisplayMetrics displaymetrics = rootView.getContext().getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        pictureLeft = (ImageView) rootView.findViewById(R.id.pictureLeft);
        pictureRight = (ImageView) rootView.findViewById(R.id.pictureRight);

        cuteButton = (Button) rootView.findViewById(R.id.cuteButton);
        passButton = (Button) rootView.findViewById(R.id.passButton);

        loaderView = (LinearLayout) rootView.findViewById(R.id.loaderView);
        matchMakingBox = (LinearLayout) rootView.findViewById(R.id.matchMakingBox);

        suspensionBox = (LinearLayout) rootView.findViewById(R.id.suspensionBox);
        timer_counter = (TextView) rootView.findViewById(R.id.timer_counter);

        linLayBlank = (LinearLayout) rootView.findViewById(R.id.linLayBlank);

        ImageView loader = (ImageView) rootView.findViewById(R.id.loader);
        // Spins the loader around its own centre. A linear interpolator with infinite repeats
        // gives one steady full turn every 2000 ms, with no easing at each restart.
        RotateAnimation go = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF ,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        go.setInterpolator(new LinearInterpolator());
        go.setRepeatCount(Animation.INFINITE);
        go.setDuration(2000);

        loader.setAnimation(go);
        loader.startAnimation(go);

        // Session manager
        session = new SessionManager(rootView.getContext());
        HashMap<String, String> user = session.getUserDetails();
        // Used as the "id" parameter for polling, voting, status and suspension requests.
        id = user.get("id");

        // Session manager vote
        session_vote = new SessionVote(rootView.getContext());
        // This local map hides the vote field only inside onCreateView.
        HashMap<String, String> vote = session_vote.getVoteDetails();
        match_id = vote.get("match_id");

        // Load the first poll after a short delay
        delayPollLoad(id);

        cuteButton.setOnClickListener(this);
        passButton.setOnClickListener(this);

        // Runs alongside the delayed poll, so the suspension box and disabled buttons may appear
        // before or after the first pictures.
        verify_suspension(id);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the two vote buttons use this listener. The vote is not posted here; it waits for
        // the active-code check.
        switch (v.getId()) {
            case R.id.cuteButton:
                vote = "1";
                break;
            case R.id.passButton:
                vote = "0";
                break;
        }
        get_user_active_code_vote(id,vote);
    }

    /**
     * Builds a full-screen popup whose text and buttons depend on the active code returned by the
     * status endpoint.
     */
    private void popup(String active_code){
        try {
            // Inflate the popup_layout.xml
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout viewGroup = (LinearLayout) getActivity().findViewById(R.id.popup_layout);
            View layout = layoutInflater.inflate(R.layout.popup, viewGroup);

            // Creating the PopupWindow
            popupWindow = new PopupWindow(layout, screenWidth, screenHeight, true);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

            // Declare popup layout and controls
            TextView popup_text = (TextView) layout.findViewById(R.id.popup_text);
            Button popup_button_1=  (Button) layout.findViewById(R.id.popup_button_1);
            Button popup_button_2 =  (Button) layout.findViewById(R.id.popup_button_2);
            ImageView popup_image_1 = (ImageView) layout.findViewById(R.id.popup_image_1);
            ImageView popup_image_2=  (ImageView) layout.findViewById(R.id.popup_image_2);

            // A String switch needs compile-time constant case labels, so these AppConfig codes
            // are constant strings. An unknown code hits default and shows the layout unchanged.
            switch(active_code){
                // The "got it" button marks the user complete on the server through
                // on_click_listener_activate.
                case AppConfig.ACTIVE_FIRST_PHOTO:
                    popup_text.setText(getResources().getString(R.string.popup_active_2_message));
                    popup_image_1.setVisibility(View.GONE);
                    popup_image_2.setVisibility(View.GONE);
                    popup_button_1.setVisibility(View.GONE);
                    popup_button_2.setVisibility(View.VISIBLE);
                    popup_button_2.setText(getResources().getString(R.string.popup_button_text_gotit));
                    popup_button_2.setOnClickListener(on_click_listener_activate);
                    break;
                // No first photo yet: "later" only closes the popup, and "take now" opens the
                // camera.
                case AppConfig.ACTIVE_FIRST_PHOTO_NONE:
                    popup_text.setText("Take your Best Shot!\ndress properly, no filters");
                    popup_image_1.setVisibility(View.VISIBLE);
                    popup_image_2.setVisibility(View.VISIBLE);
                    popup_button_1.setVisibility(View.VISIBLE);
                    popup_button_2.setVisibility(View.VISIBLE);
                    popup_button_1.setText(getResources().getString(R.string.popup_button_text_later));
                    popup_button_2.setText(getResources().getString(R.string.popup_button_text_takenow));
                    popup_button_1.setOnClickListener(on_click_listener_popup_dismiss);
                    popup_button_2.setOnClickListener(on_click_listener_take_now);
                    break;
                // Photo awaiting review: a single OK button that only dismisses.
                case AppConfig.ACTIVE_FIRST_PHOTO_PENDING:
                    popup_text.setText(getResources().getString(R.string.popup_active_4_message));
                    popup_image_1.setVisibility(View.GONE);
                    popup_image_2.setVisibility(View.GONE);
                    popup_button_1.setVisibility(View.GONE);
                    popup_button_2.setVisibility(View.VISIBLE);
                    popup_button_2.setText(getResources().getString(R.string.popup_button_text_ok));
                    popup_button_2.setOnClickListener(on_click_listener_popup_dismiss);
                    break;
                // Rejected photo: the server status is reset to ACTIVE_FIRST_PHOTO_NONE as soon as
                // the popup opens. The next vote attempt therefore shows the no-photo popup,
                // whichever button is pressed.
                case AppConfig.ACTIVE_FIRST_PHOTO_BAD:
                    popup_text.setText("Take your Best Shot!\ndress properly, no filters");
                    popup_image_1.setVisibility(View.VISIBLE);
                    popup_image_2.setVisibility(View.VISIBLE);
                    popup_button_1.setText(getResources().getString(R.string.popup_button_text_later));
                    popup_button_2.setText(getResources().getString(R.string.popup_button_text_takenow));
                    popup_button_1.setOnClickListener(on_click_listener_popup_dismiss);
                    popup_button_2.setOnClickListener(on_click_listener_firstPhotoNotApproved);
                    user_update(id, AppConfig.ACTIVE_FIRST_PHOTO_NONE);
                    break;
                default:
                    break;
            }

          }
        catch (Exception e){
            // Any exception, such as a null activity after the fragment is detached, is only
            // logged, and no popup appears.
            e.printStackTrace();
        }
    }

    /**
     * Listener fields are created with the fragment and read id and popupWindow only when clicked.
     * The popup closes without waiting for the server, and the next vote re-queries the status
     * anyway.
     */
    private View.OnClickListener on_click_listener_activate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            user_update(id, AppConfig.ACTIVE_COMPLETE);
            popupWindow.dismiss();
    }};

     //----------------------------------------------------------------------------------------
     // When Take Now button is clicked, open camera activity

    private View.OnClickListener on_click_listener_take_now = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup stays open while the camera activity runs, because nothing here dismisses
            // it.
            Intent intent = new Intent(getActivity(),CameraActivity.class);
            intent.putExtra("sourceActivity", "main");
            startActivity(intent);
    }};

    //----------------------------------------------------------------------------------------

    private View.OnClickListener on_click_listener_popup_dismiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
        }
    };

    /**
     * Behaves the same as on_click_listener_take_now.
     */
    private View.OnClickListener on_click_listener_firstPhotoNotApproved = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),CameraActivity.class);
            intent.putExtra("sourceActivity", "main");
            startActivity(intent);
        }
    };

    //----------------------------------------------------------------------------------------

    private void downloadImage(final String timestamp, final ImageView myPicture, final String picture_id){

        // poll_load passes the user id as timestamp. For example, user "42" with picture "7" gives
        // URL_PICTURES + "/42/7.JPG".
        String url = AppConfig.URL_PICTURES+"/"+timestamp+"/"+picture_id+".JPG";

        // Max width and height of 0 tell Volley not to scale the bitmap, and RGB_565 stores 2
        // bytes per pixel with no alpha.
        ImageRequest ir =  new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Each of the two requests reveals the box on its own response, so the box can
                // appear while the other side still shows the placeholder.
                myPicture.setImageBitmap(response);

                loaderView.setVisibility(View.GONE);
                matchMakingBox.setVisibility(View.VISIBLE);
            }
        }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the placeholder image stays, but the box is still shown so the user
                // is not left on the loader.
                loaderView.setVisibility(View.GONE);
                matchMakingBox.setVisibility(View.VISIBLE);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(ir);
    }

    /**
     * Fetches the next pair for the user, starts both picture downloads and stores the pair in
     * SessionVote for the next vote.
     */
    private void poll_load(final String id){

        // The stored vote data is cleared before the request is sent.
        session.clearVoteSession();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.URL_LOAD_MATCHES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // An empty single1 means no pair was returned; the pictures and the
                            // stored vote are then left untouched.
                            String user_id_1 = jObj.getString("single1");

                            if(!user_id_1.isEmpty()) {
                                String user_id_2 = jObj.getString("single2");
                                // This local match_id hides the field. The id reaches
                                // prevote_update only through SessionVote.
                                String match_id = jObj.getString("match_id");
                                String picture_id_1 = jObj.getString("profile_image_1");
                                String picture_id_2 = jObj.getString("profile_image_2");

                                downloadImage(user_id_1, pictureLeft, picture_id_1);
                                downloadImage(user_id_2, pictureRight, picture_id_2);

                                // prevote_update reads this stored pair back, so a vote always
                                // refers to the last pair that loaded successfully.
                                session_vote.createVoteSession(match_id,
                                        user_id_1,
                                        user_id_2,
                                        picture_id_1,
                                        picture_id_2);
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the loader but leaves the match box hidden, so no pair can be voted on
                // until a refresh.
                loaderView.setVisibility(View.GONE);
                Toast.makeText(AppController.getInstance(), R.string.error_try_again, Toast.LENGTH_LONG).show();
             }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Posting params to load matches url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest);

        // These lines run right after queueing, before any response arrives. The listeners above
        // therefore always change visibility after this point.
        loaderView.setVisibility(View.VISIBLE);
        matchMakingBox.setVisibility(View.GONE);
        pictureLeft.setImageResource(R.drawable.profile_image_loader);
        pictureRight.setImageResource(R.drawable.profile_image_loader);

    }

    //-----------------------------------------------------------------------------------------------

    private void prevote_update(final String user_id, final String vote){

        // The match id comes from SessionVote at vote time, not from the match_id field read in
        // onCreateView.
        HashMap<String, String> vote_details = session_vote.getVoteDetails();
        match_id= vote_details.get("match_id");

        // Hides the pair while the vote is in flight, so it cannot be voted on twice.
        loaderView.setVisibility(View.VISIBLE);
        matchMakingBox.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_VOTE_MATCHES, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException when either key is missing, and that skips
                    // the reload below.
                    Boolean vote_result = jObj.getBoolean("vote_result");
                    Boolean penalty= jObj.getBoolean("penalty");

                    if(vote_result) {

                        String user_id_1 = jObj.getString("user_id_1");
                        String user_id_2 = jObj.getString("user_id_2");

                        // Both users are notified only when the server names both; otherwise no
                        // notification is sent.
                        if (!user_id_1.isEmpty() && !user_id_2.isEmpty()){
                            sendNotification(user_id_1);
                            sendNotification(user_id_2);
                        }

                        // A penalty re-runs verify_suspension, which can start the countdown and
                        // disable the buttons.
                        if(penalty) {
                            verify_suspension(id);
                        }
                    }
                    else if(!vote_result){


                    }

                    // The next pair loads 1.5 s later whether vote_result was true or false. The
                    // loader stays until that pair's pictures arrive.
                    delayPollLoad(user_id);

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The pair stays, so the vote can be cast again
                loaderView.setVisibility(View.GONE);
                matchMakingBox.setVisibility(View.VISIBLE);
                Toast.makeText(AppController.getInstance(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to vote url
                Map<String, String> params = new HashMap<String, String>();
                // The user_id argument is sent here, not the id field; both are the same value at
                // present call sites.
                params.put("id", user_id);
                params.put("vote", vote);
                params.put("match_id", match_id);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fire-and-forget notification request. The response and any error are ignored, so a failed
     * notification never affects voting.
     */
    private void sendNotification(final String user_match_id){

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SEND_VOTED_MATCH, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_match_id", user_match_id);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    //-----------------------------------------------------------------------------------------------
    // Get User Active code

    private void get_user_active_code_vote(final String user_id, final String vote){

        // The status is asked for on every tap, not cached, so a change on the server takes effect
        // on the next vote.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.USER_STATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    active_code = jObj.getString("active");

                    // Any code other than complete opens the popup and drops the vote; the user
                    // must tap again after resolving it.
                    if (!active_code.equals(AppConfig.ACTIVE_COMPLETE)) {

                        // Inactive users get a popup instead of casting the vote
                        popup(active_code);

                    }
                    else{
                        prevote_update(user_id,vote);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure no vote is sent and no popup is shown, only the toast.
                Toast.makeText(AppController.getInstance(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to user status url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",user_id);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    //-----------------------------------------------------------------------------------------------
    // verify user voting suspension

    private void verify_suspension(final String id) {

        // Asks the server whether voting is suspended for this id and, if so, starts the
        // countdown.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_VERIFY_SUSPENSION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    String delta_hrs= jObj.getString("delta_hrs");
                    String delta_milsecs= jObj.getString("delta_milsecs");

                    // An empty delta_hrs means no suspension. delta_milsecs is parsed as an int,
                    // so it holds at most 2,147,483,647 ms, about 24.8 days.
                    if(!delta_hrs.isEmpty()) {

                        countdown_milsecs= Integer.valueOf(delta_milsecs);
                        countdown_hrs= Integer.valueOf(delta_hrs);

                        suspension_box();
                    }


                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to suspension url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);

                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    //-----------------------------------------------------------------------------------------------
    // Suspension Box

    private void suspension_box(){

        try {

            // The buttons stay disabled until onFinish runs at the end of the countdown.
            cuteButton.setEnabled(false);
            passButton.setEnabled(false);
            suspensionBox.setVisibility(View.VISIBLE); // To Show

            // Ticks every 1000 ms from countdown_milsecs, with the callbacks on the thread that
            // created the timer, here the main thread.
            new CountDownTimer(countdown_milsecs, 1000) {

                public void onTick(long millisUntilFinished) {

                    // Splits the remaining time into hh:mm:ss. For 3,725,000 ms: hours 1, minutes
                    // 62 − 60 = 2, seconds 3725 − 3720 = 5, giving "01:02:05".
                    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    timer_counter.setText(hms);

                }

                public void onFinish() {
                    // Hides the box and re-enables voting when the time runs out.
                    suspensionBox.setVisibility(View.GONE);
                    cuteButton.setEnabled(true);
                    passButton.setEnabled(true);
                }
            }.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-----------------------------------------------------------------------------------------------
    // Update the user's active status

    private void user_update(final String id , final String active){

        // The same text is posted as the "tag" parameter and passed to AppController with the
        // request.
        final String tag = "update_active";

        String update_active_tag = "update_active";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.USER_UPDATE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to user update url
                Map<String, String> params = new HashMap<String, String>();
                // The server receives the new active code; success and failure are both ignored
                // here.
                params.put("id", id);
                params.put("active", active);
                params.put("tag", tag);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,update_active_tag);
    }

    //---------------------------------------------------------------------------------------------------

    public void refresh(){

        // Reloads the pair after the usual 1.5 s delay; called by MyReceiver on a refresh
        // broadcast.
        Log.i("Refresh", "YES");
                delayPollLoad(id);

    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so broadcasts are ignored while the fragment is
        // paused.
        super.onPause();

        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh receiver on each resume matches the one unregistered in the previous onPause.
        receiver = new MyReceiver();

        // Only in-app local broadcasts with the action "TAG_REFRESH_POLL" reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("TAG_REFRESH_POLL")

        );


    }

    /**
     * Turns a refresh broadcast into a new poll.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The intent filter admits only this one action, so the single case covers every
            // intent received.
            switch (action) {
                case "TAG_REFRESH_POLL":
                    refresh();
                    break;

            }
        }
    }

    /**
     * Every call schedules its own poll, so a refresh arriving while a vote's reload is pending
     * runs poll_load twice.
     */
    private void delayPollLoad(final String id) {
        // A Handler created without arguments uses the current thread's looper. Every caller here
        // runs on the main thread, so poll_load runs there too.
        Handler handler = new Handler();
        // The 1500 ms delay applies to the first load, to each reload after a vote and to each
        // refresh.
        handler.postDelayed(new Runnable() {
            public void run() {
                poll_load(id);
            }
        }, 1500);
    }

}
