/*
 * Shows the signed-in user a proposed match, lets them vote yes or no on it, and falls back to a
 * grid of open polls or a blank message when there is no match. On creation it reads the user id
 * from the session and calls loadMatch. loadMatch's response picks one of three states: show the
 * match and store its id in the vote session, fetch open polls through getData, or show the blank
 * panel. A vote posts that stored match id together with the user_position saved from the last
 * match response. The vote result either sends a local broadcast or sends a notification request
 * and opens the chat. While the fragment is resumed, a local broadcast receiver reloads the match
 * whenever TAG_REFRESH_MY_MATCH arrives, including the broadcast this fragment sends after a vote.
 */
package com.obrinix.obriNix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.adapter.GridPieAdapter;
import com.obrinix.obriNix.animation.AnimationFactory;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.control.SessionVoteMyMatch;
import com.obrinix.obriNix.helper.PostJsonArrayRequest;
import com.obrinix.obriNix.model.GridAnalyticObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHeartPageFragment extends Fragment implements View.OnClickListener {
    private ImageView myMatchPicture;
    private TextView matchInfo, matchPercent, matchVoters, noDataMessage1TextView, noDataMessage2TextView;
    private Button yesButton, noButton;
    private LinearLayout linLayMatch, linLayInfo;
    private RelativeLayout linLayBlank, loaderView;
    /**
     * The flipper holds the card's two faces, and a tap on it turns the card between child 0 and
     * child 1.
     */
    private ViewFlipper flipper;
    private GridView gridAnalytic;
    private GridPieAdapter gridAnalyticAdapter;

    /**
     * id comes from the session once in onCreateView. user_position is overwritten by each match
     * response and sent with every vote. mymatch_id is re-read from the vote session at each vote.
     */
    String id, mymatch_id, user_position;
    SessionManager session;
    /**
     * Carries the id of the match on screen from loadMatch to voteMatch.
     */
    SessionVoteMyMatch session_vote_mymatch;

    /**
     * A new receiver is created in each onResume and unregistered in onPause.
     */
    MyReceiver receiver;

    /**
     * Refilled by getData on each non-empty response and handed whole to the grid adapter.
     */
    private ArrayList<GridAnalyticObject> gridAnalyticList = new ArrayList<GridAnalyticObject>();

    /**
     * The key of the image string in each object of the poll array.
     */
    public static final String TAG_IMAGE_URL = "image";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_heart_tab, container, false);
        myMatchPicture = (ImageView) rootView.findViewById(R.id.myMatchPicture);
        matchInfo = (TextView) rootView.findViewById(R.id.matchInfo);
        matchPercent = (TextView) rootView.findViewById(R.id.percent);
        noDataMessage1TextView = (TextView) rootView.findViewById(R.id.textview_no_data_message_1);
        noDataMessage2TextView = (TextView) rootView.findViewById(R.id.textview_no_data_message_2);
        yesButton = (Button) rootView.findViewById(R.id.yesButton);
        noButton = (Button) rootView.findViewById(R.id.noButton);
        linLayMatch = (LinearLayout) rootView.findViewById(R.id.linLayMatch);
        linLayInfo = (LinearLayout) rootView.findViewById(R.id.linLayInfo);
        linLayBlank = (RelativeLayout) rootView.findViewById(R.id.linLayBlank);
        ImageView loader = (ImageView) rootView.findViewById(R.id.loader);
        loaderView = (RelativeLayout) rootView.findViewById(R.id.loaderView);
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        matchVoters = (TextView) rootView.findViewById(R.id.voters);

        gridAnalytic = (GridView) rootView.findViewById(R.id.gridAnalytic);
        gridAnalyticAdapter = new GridPieAdapter(getActivity());

        gridAnalytic.setAdapter(gridAnalyticAdapter);

        // Spin animation
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        // The loader spins one full turn every 2000 ms and repeats without end; only hiding
        // loaderView takes it off screen.
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setDuration(2000);

        loader.setAnimation(rotate);
        loader.startAnimation(rotate);

        session = new SessionManager(rootView.getContext());
        session_vote_mymatch = new SessionVoteMyMatch(rootView.getContext());

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        // This id is reused by loadMatch, refresh, sendNotification and getData for the life of
        // the view.
        id = user.get("id");

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        flipper.setOnClickListener(this);
        // The first load starts as soon as the views are wired, so the loader is visible from the
        // moment the tab appears.
        loadMatch(id);

        // swallow move events so the grid does not scroll
        gridAnalytic.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming only move events stops the grid from scrolling, while down and up
                // events still reach it, so taps keep working.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yesButton:
                // The vote is sent as a string, "1" for yes and "0" for no.
                voteMatch(id, "1");
                break;
            case R.id.noButton:
                voteMatch(id, "0");
                break;
            case R.id.flipper:
                flipViewFlipper(flipper);
                break;
            default:
                break;
        }
    }

    /**
     * The picture URL is built from the parts, e.g. userMatchId "42" and fileName "abc" give
     * URL_PICTURES + "/42/abc.JPG". Max width and height of 0 tell Volley not to downscale, and
     * RGB_565 decodes at two bytes per pixel.
     */
    private void downloadImage(String userMatchId, final ImageView myPicture, String fileName) {
        String url = AppConfig.URL_PICTURES + "/" + userMatchId + "/" + fileName + ".JPG";
        // Creating image request volley
        ImageRequest imgReq = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                myPicture.setImageBitmap(response);
                // Both the success and the error path hide the loader, so the spinner ends either
                // way. On error the placeholder set by loadMatch stays in the ImageView.
                loaderView.setVisibility(View.GONE);
            }
        }, 0, 0, null, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loaderView.setVisibility(View.GONE);
                    }

                });

        // Adding request to queue
        AppController.getInstance().addToRequestQueue(imgReq);
    }

    /**
     * Sets the placeholder picture, queues the POST, then hides all three panels and shows the
     * loader. The listener below later reveals the panel that matches the answer.
     */
    private void loadMatch(String id) {
        myMatchPicture.setImageResource(R.drawable.profile_image_loader);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_LOAD_USER_MATCH, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing key in the response makes getBoolean or getString throw, which
                    // ends in the catch below without switching any panel.
                    Boolean newMatch = jObj.getBoolean("newmatch");
                    String openPolls = jObj.getString("open_polls");

                    // newmatch true shows the match. newmatch false with open_polls other than "0"
                    // loads the polls grid. Anything else shows the blank message.
                    if (newMatch == true) {

                        linLayBlank.setVisibility(View.GONE);

                        String matchId = jObj.getString("match_id");
                        String userMatchId = jObj.getString("user_match_id");
                        user_position = jObj.getString("user_position");
                        String userMatchFirstname = jObj.getString("user_match_firstname");
                        String userMatchAge = jObj.getString("user_match_age");
                        String userMatchCity = jObj.getString("user_match_city");
                        String userMatchCountry = jObj.getString("user_match_country");
                        String profileImage = jObj.getString("profile_image");
                        String percent = jObj.getString("percent");
                        int iPercent = Integer.parseInt(percent);
                        String voters = jObj.getString("voters");
                        // The image request is queued before the text is filled in. The loader is
                        // hidden when the picture arrives or fails, not at the end of this block.
                        downloadImage(userMatchId, myMatchPicture, profileImage);

                        // For firstname "Ana", age "27", city "Lyon" and country "France" the HTML
                        // renders as bold Ana, then "27, Lyon" on the next line, then "France".
                        String matchInfoTXT = "<b>"+userMatchFirstname
                                +"</b><br/>"+userMatchAge
                                +", "+userMatchCity
                                +"<br/>"+userMatchCountry;

                        matchPercent.setText(percent + "%");

                        // The badge colour goes by ten-point bands: 90–100, 80–89, 70–79, 60–69
                        // and 51–59. For example 85 falls to round_pink_80. A value of 50 or less,
                        // or above 100, sets no background, so the badge keeps whatever it had
                        // before.
                        if(iPercent > 89 && iPercent <= 100) matchPercent.setBackgroundResource(R.drawable.round_pink_90);
                        else if(iPercent > 79 && iPercent <= 89) matchPercent.setBackgroundResource(R.drawable.round_pink_80);
                        else if(iPercent > 69 && iPercent <= 79) matchPercent.setBackgroundResource(R.drawable.round_pink_70);
                        else if(iPercent > 59 && iPercent <= 69) matchPercent.setBackgroundResource(R.drawable.round_pink_60);
                        else if(iPercent > 50 && iPercent <= 59) matchPercent.setBackgroundResource(R.drawable.round_pink_50);

                        matchInfo.setText(Html.fromHtml(matchInfoTXT));
                        matchVoters.setText(Html.fromHtml(voters));
                        linLayMatch.setVisibility(View.VISIBLE);
                        linLayInfo.setVisibility(View.VISIBLE);
                        linLayBlank.setVisibility(View.GONE);

                        // Stores the shown match's id so a later yes or no vote refers to this
                        // match.
                        session_vote_mymatch.createVoteMyMatchSession(matchId);

                        // The vote buttons and the flipper are given their enabled state and
                        // normal backgrounds each time a match is shown.
                        yesButton.setEnabled(true);
                        noButton.setEnabled(true);
                        yesButton.setBackgroundResource(R.drawable.btn_yes);
                        noButton.setBackgroundResource(R.drawable.btn_no);
                        flipper.setEnabled(true);

                    } else if (newMatch == false && openPolls.equals("0") == false){
                        String openPollsMsg = openPolls+" waiting, sit tight!";
                        noDataMessage1TextView.setText("upcoming matches...");
                        noDataMessage2TextView.setText(openPollsMsg);

                        getData("0", "4");

                    } else {
                        // Reached when newmatch is false and open_polls is "0".
                        noDataMessage1TextView.setText("no matches yet...");
                        noDataMessage2TextView.setText("take your best shot to be matched!");

                        loaderView.setVisibility(View.GONE);
                        linLayMatch.setVisibility(View.GONE);
                        linLayInfo.setVisibility(View.GONE);
                        linLayBlank.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loaderView.setVisibility(View.GONE);
                // The toast uses the application instance from AppController as its context, so it
                // does not depend on the fragment's activity.
                Toast.makeText(AppController.getInstance(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to load match url
                Map<String, String> params = new HashMap<String, String>();
                // This is the method parameter id, which callers pass as the session id field.
                params.put("id", id);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
        // These lines run as soon as the request is queued, well before the listener fires, so the
        // loader covers the wait.
        loaderView.setVisibility(View.VISIBLE);
        linLayMatch.setVisibility(View.GONE);
        linLayInfo.setVisibility(View.GONE);
        linLayBlank.setVisibility(View.GONE);
    }

    private void voteMatch(String user_id, String vote) {
        // The match id is read at vote time, so it is the one stored by the most recently shown
        // match.
        mymatch_id = session_vote_mymatch.getVoteMyMatchDetails().get("mymatch_id");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_VOTE_MATCH, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    String vote_result = jObj.getString("vote_result");
                    String number_limbo = jObj.getString("number_limbo");

                    // For updated_couple, a number_limbo above zero broadcasts
                    // TAG_REFRESH_MY_MATCH, which this fragment's own receiver turns into a
                    // reload. Exactly zero broadcasts TAG_REFRESH_RESTORE_MATCH_ICON, which this
                    // fragment does not listen for. A negative number sends nothing.
                    if (vote_result.equals("updated_couple")) {
                        if(Integer.valueOf(number_limbo) > 0) {
                            LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("TAG_REFRESH_MY_MATCH"));
                        } else if (Integer.valueOf(number_limbo) == 0) {
                            LocalBroadcastManager.getInstance(AppController.getInstance()).sendBroadcast(new Intent("TAG_REFRESH_RESTORE_MATCH_ICON"));
                        }
                    } else if (vote_result.equals("complete_couple")) {
                        // Redirect to ChatRoomActivity
                        String userMatchID = jObj.getString("userMatchID");
                        String matchName = jObj.getString("matchName");
                        // sendNotification's parameter names are crossed relative to these
                        // arguments. The request posts mymatch_id under "match_id" and userMatchID
                        // under "user_match_id".
                        sendNotification(matchName, mymatch_id, userMatchID);
                        // A page left before the answer came has no screen to open the chat from
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
                        intent.putExtra("userMatchID", userMatchID);
                        // The chat is keyed by the match id that was voted on.
                        intent.putExtra("chatID", mymatch_id);
                        intent.putExtra("matchName", matchName);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {}
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to vote url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so mymatch_id and user_position
                // are read from the fields at send time, not at click time.
                params.put("id", user_id);
                params.put("vote", vote);
                params.put("match_id", mymatch_id);
                params.put("user_position", user_position);

                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The notification request is sent without waiting for a result; both listeners are empty, so
     * its outcome never reaches the screen.
     */
    private void sendNotification( final String user_name, final String user_match_id, final String chat_id ) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_SEND_COMPLETE_MATCH, new Response.Listener<String>() {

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
                params.put("id", id);
                params.put("name", user_name);
                params.put("match_id", user_match_id);
                params.put("user_match_id", chat_id);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Reloads the match for the session id; the broadcast receiver calls this.
     */
    public void refresh(){
        Log.i("Refresh","YES");
        loadMatch(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume. The receiver only listens while
        // the fragment is resumed, and broadcasts sent while it is paused are not seen.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("TAG_REFRESH_MY_MATCH"));
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only TAG_REFRESH_MY_MATCH, and that is the only action handled
            // here.
            switch (intent.getAction()){
                case "TAG_REFRESH_MY_MATCH":
                    refresh();
                    break;

            }
        }
    }

    private void flipViewFlipper(ViewFlipper flipper) {
        // Child 0 flips left-to-right and child 1 flips right-to-left, so taps alternate the two
        // faces. Any other child index does nothing.
        if (flipper.getDisplayedChild() == 0) {
            AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
        } else if (flipper.getDisplayedChild() == 1) {
            AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
        }
    }

    /**
     * Posts the user id, offset and limit as form parameters, with a null JSON body. It decodes
     * the reply as a JSON array of polls for the grid.
     */
    private void getData(final String currentOffset, final String currentLimit) {

        // Creating volley request obj
        PostJsonArrayRequest jArrReq = new PostJsonArrayRequest(Request.Method.POST,
                AppConfig.POLL_LOAD_ALL, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Parsing json
                if (response.length() > 0) {
                    // Each load shows the open polls anew, not after those of an earlier load
                    gridAnalyticList.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);

                            GridAnalyticObject gridAnalyticObject = new GridAnalyticObject();

                            // An element without an "image" string is skipped after its stack
                            // trace is printed, and the remaining elements still load.
                            gridAnalyticObject.setImage(obj.getString(TAG_IMAGE_URL));

                            // adding image to grid list
                            gridAnalyticList.add(gridAnalyticObject);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    loaderView.setVisibility(View.GONE);
                    gridAnalytic.setVisibility(View.VISIBLE);

                    linLayMatch.setVisibility(View.GONE);
                    linLayInfo.setVisibility(View.GONE);
                    // The blank panel, carrying the messages loadMatch set, is shown together with
                    // the grid, while the match panels stay hidden.
                    linLayBlank.setVisibility(View.VISIBLE);

                    // notifying grid adapter about data changes
                    // so that it renders the grid view with updated data
                    gridAnalyticAdapter.setData(gridAnalyticList);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            public Map<String, String> getParams () throws AuthFailureError {
                params = new HashMap<String, String>();
                params.put("id", id);
                params.put("offset", currentOffset);
                params.put("limit", currentLimit);

                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                try {

                    // The body is decoded with the charset from the response headers, and
                    // parseCacheHeaders gives Volley its cache entry. A bad charset or bad JSON
                    // becomes a ParseError, which reaches the empty error listener, so the screen
                    // does not change.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };

        AppController.getInstance().addToRequestQueue(jArrReq);

    }

}
