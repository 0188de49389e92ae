/*
 * Shows the signed-in user's profile and steers them toward adding or choosing a profile photo.
 * onCreate reads the user id from SessionManager. loadMe then posts that id to the profile
 * endpoint and fills in the text and picture, while get_user_active_code asks the status endpoint
 * whether to raise a notice popup. The two photo buttons ask the status endpoint again and, from
 * the answer, either open AlbumActivity or show the camera/gallery chooser. Every popup is a
 * full-screen PopupWindow held in the shared pw field and shown one second after it is built.
 * Leaving for the camera or gallery hides the profile behind the spinning loader, and onRestart
 * reloads it.
 */
package com.obrinix.obriNix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.gcm.GCMRegistrationIntentService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private TextView myProfile;
    /**
     * Last "active" status string from the status endpoint; each status callback overwrites it and
     * then reads it in the same reply.
     */
    private String active_code;
    private LinearLayout loaderView, profileView;

    private Button changePhotoButton;
    private Button choosePhotoButton;

    private ImageView myPicture;
    private TextView myPictureLabel;

    private SessionManager session;

    private HashMap<String, String> userDetailsHashMap;
    /**
     * User id taken from the session map under "id" and sent as the "id" POST parameter by all
     * three server requests.
     */
    private String id;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Most recently built popup; each popup method replaces it, so a dismiss or camera/gallery
     * listener closes only the latest window.
     */
    private PopupWindow pw;
    /**
     * Screen size in pixels, read once in onCreate and used as the width and height of every
     * popup.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The session has to be read before the requests below, since loadMe and
        // get_user_active_code both take the id from it.
        session = new SessionManager(getApplicationContext());
        userDetailsHashMap = session.getUserDetails();
        id = userDetailsHashMap.get("id");

        setContentView(R.layout.activity_profile);

        // Screen Dimensions

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        setHeading("profile");

        loaderView = (LinearLayout) findViewById(R.id.loaderView);

        ImageView loader = (ImageView) findViewById(R.id.loader);
        // Turns the loader a full 360 degrees about its own centre (pivot at 0.5 of width and
        // height); linear interpolation at 2000 ms per turn gives a steady 180 degrees per second,
        // repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(2000);
        loader.setAnimation(rotateAnimation);
        loader.startAnimation(rotateAnimation);

        changePhotoButton = (Button) findViewById(R.id.changePhotoButton);
        changePhotoButton.setOnClickListener(this);

        choosePhotoButton = (Button) findViewById(R.id.choosePhotoButton);
        choosePhotoButton.setOnClickListener(this);

        myPicture = (ImageView) findViewById(R.id.myPicture);
        myPictureLabel = (TextView) findViewById(R.id.myPictureLabel);
        myProfile = (TextView) findViewById(R.id.myProfile);
        profileView = (LinearLayout) findViewById(R.id.profileView);

        // Both requests run on the Volley queue without waiting on each other: the profile reply
        // swaps the loader for the profile, and the status reply may raise a popup, in whichever
        // order they arrive.
        loadMe(id);
        get_user_active_code(id);

        // Registered in onResume and removed in onPause, so it only hears local broadcasts while
        // this screen is in front.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("RegistrationSuccess")) {

                } else if (intent.getAction().equals("RegistrationTokenSent")) {

                } else if (intent.getAction().equals("pushnotification")) {

                }
            }
        };

        // GCM registration starts only when Play services report SUCCESS; otherwise the user gets
        // a toast, plus a system notification from Play services when the error is one the user
        // can resolve, and no registration service runs.
        GoogleApiAvailability google = GoogleApiAvailability.getInstance();
        int code = google.isGooglePlayServicesAvailable(getApplicationContext());

        if (code != ConnectionResult.SUCCESS) {
            if (google.isUserResolvableError(code)) {
                Toast.makeText(getApplicationContext(),
                        "Google Play Service is not install/enabled in this device!",
                        Toast.LENGTH_LONG).show();
                google.showErrorNotification(getApplicationContext(), code);
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        }

    } // onCreate

    @Override
    public void onClick(View view) {

        // The photo buttons do not act at once: each sends a status request, and
        // check_user_active_code decides what to open from the reply.
        switch (view.getId()) {
            case R.id.backButton:
                goBackPrevious();
                break;
            case R.id.changePhotoButton:
                // This always ends in the camera/gallery chooser whatever status comes back; only
                // a failed request leads to a retry toast instead.
                check_user_active_code(id,"NEW_PHOTO");
                break;
            case R.id.choosePhotoButton:
                check_user_active_code(id,"CHOOSE_PHOTO");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("ProfileActivity", "onResume");

        // One receiver with four filters, so each action is delivered once; unregisterReceiver in
        // onPause drops all four registrations together, so each resume starts from none and
        // nothing is registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationTokenSent"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushnotification"));
    }

    /** Back from the camera or gallery screen, whose start hid the profile behind the loader. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the profile is reloaded here; the startup status check and its popup are not run
        // again on return.
        loadMe(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("ProfileActivity", "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Builds the notice popup for a status code and fills it in straight away; the delayed
     * runnable only puts it on screen. Three codes are handled, each with its own message and
     * button set.
     */
    private void popup(String code) {

        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.popup, (LinearLayout) findViewById(R.id.popup_layout));

            // Full-screen and focusable, so the popup takes touch and key input while it is up.
            pw = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);

            Handler mHandler = new Handler();

            // new Handler() binds to the current thread's looper, here the main thread, since
            // popup is called from a Volley reply. The text and buttons set below are already in
            // place when this runs one second later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Not on a screen already left with back, whose window is going away
                    if (!isFinishing()) pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
            }, 1000);

            // Looked up inside the popup's own inflated layout rather than the activity's views.
            final TextView message_text = (TextView) layout.findViewById(R.id.popup_text);
            final Button button_1 = (Button) layout.findViewById(R.id.popup_button_1);
            final Button button_2 = (Button) layout.findViewById(R.id.popup_button_2);

            switch (code) {

                // No first photo yet: "later" closes the popup and "take now" goes straight to the
                // camera.
                case AppConfig.ACTIVE_FIRST_PHOTO_NONE:

                    message_text.setText(getResources().getString(R.string.popup_active_3_message));
                    button_1.setVisibility(View.VISIBLE);
                    button_2.setVisibility(View.VISIBLE);
                    button_1.setText(getResources().getString(R.string.popup_button_text_later));
                    button_2.setText(getResources().getString(R.string.popup_button_text_takenow));
                    button_1.setOnClickListener(on_click_listener_popup_dismiss);
                    button_2.setOnClickListener(on_click_listener_take_now);

                    break;

                // Photo awaiting review: a single OK button that only closes the popup.
                case AppConfig.ACTIVE_FIRST_PHOTO_PENDING:

                    message_text.setText(getResources().getString(R.string.popup_active_4_message));
                    button_1.setVisibility(View.GONE);
                    button_2.setVisibility(View.VISIBLE);
                    button_2.setText(getResources().getString(R.string.popup_button_text_ok));
                    button_2.setOnClickListener(on_click_listener_popup_dismiss);

                    break;

                // Reached with the "new_approve" value "false" from get_user_active_code; one
                // "later" button closes it.
                case "false":

                    message_text.setText(getResources().getString(R.string.popup_active_5_message));
                    button_1.setVisibility(View.VISIBLE);
                    button_2.setVisibility(View.GONE);
                    button_1.setText(getResources().getString(R.string.popup_button_text_later));
                    button_1.setOnClickListener(on_click_listener_popup_dismiss);

                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same window size and one-second delay as popup, with fixed text and the
     * later/take-now buttons of the no-photo notice.
     */
    private void popup_reminder() {

        try {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.popup, (LinearLayout) findViewById(R.id.popup_layout));

            pw = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);

            Handler mHandler = new Handler();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
            }, 1000);

            final TextView message_text = (TextView) layout.findViewById(R.id.popup_text);
            final Button button_1 = (Button) layout.findViewById(R.id.popup_button_1);
            final Button button_2 = (Button) layout.findViewById(R.id.popup_button_2);

            message_text.setText("take your best shot!");
            button_1.setVisibility(View.VISIBLE);
            button_2.setVisibility(View.VISIBLE);
            button_1.setText(getResources().getString(R.string.popup_button_text_later));
            button_2.setText(getResources().getString(R.string.popup_button_text_takenow));
            button_1.setOnClickListener(on_click_listener_popup_dismiss);
            button_2.setOnClickListener(on_click_listener_take_now);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooser between camera and gallery, with both popup images made visible. The loader appears
     * at once and is swapped back for the profile when the popup shows, so the spinner fills the
     * one-second delay.
     */
    private void popup_select() {

        try {

            loaderView.setVisibility(View.VISIBLE);
            profileView.setVisibility(View.GONE);

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.popup, (LinearLayout) findViewById(R.id.popup_layout));

            pw = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);

            Handler mHandler = new Handler();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The views are swapped even when the activity is finishing; only showing the
                    // window is skipped then.
                    loaderView.setVisibility(View.GONE);
                    profileView.setVisibility(View.VISIBLE);
                    if (!isFinishing()) pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
                }
            }, 1000);

            final TextView message_text = (TextView) layout.findViewById(R.id.popup_text);
            final Button button_1 = (Button) layout.findViewById(R.id.popup_button_1);
            final Button button_2 = (Button) layout.findViewById(R.id.popup_button_2);
            final ImageView popup_image_1 = (ImageView) layout.findViewById(R.id.popup_image_1);
            final ImageView popup_image_2 = (ImageView) layout.findViewById(R.id.popup_image_2);

            message_text.setText("Take your Best Shot!" + "\n" + "dress properly, no filters");
            popup_image_1.setVisibility(View.VISIBLE);
            popup_image_2.setVisibility(View.VISIBLE);
            button_1.setVisibility(View.VISIBLE);
            button_2.setVisibility(View.VISIBLE);
            button_1.setText(getResources().getString(R.string.popup_button_text_camera));
            button_2.setText(getResources().getString(R.string.popup_button_text_gallery));
            button_1.setOnClickListener(on_click_listener_take_now);
            button_2.setOnClickListener(on_click_listener_gallery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The loader stays up while the camera screen starts, so the profile is hidden until onRestart
     * reloads it.
     */
    private View.OnClickListener on_click_listener_take_now = new View.OnClickListener() {
        public void onClick(View v) {
            profileView.setVisibility(View.GONE);
            loaderView.setVisibility(View.VISIBLE);
            pw.dismiss();
            Intent cameraIntent = new Intent(ProfileActivity.this, CameraActivity.class);
            cameraIntent.putExtra("sourceActivity", "profile");
            startActivity(cameraIntent);
        }
    };

    /**
     * Same steps as the camera listener but opens GalleryActivity; the "sourceActivity" extra
     * marks the profile screen as the caller.
     */
    private View.OnClickListener on_click_listener_gallery = new View.OnClickListener() {
        public void onClick(View v) {
            profileView.setVisibility(View.GONE);
            loaderView.setVisibility(View.VISIBLE);
            pw.dismiss();
            Intent galleryIntent = new Intent(ProfileActivity.this, GalleryActivity.class);
            galleryIntent.putExtra("sourceActivity", "profile");
            startActivity(galleryIntent);

        }
    };

    /**
     * Used by the "later" and "OK" buttons; it closes the popup and leaves the profile views as
     * they are.
     */
    private View.OnClickListener on_click_listener_popup_dismiss = new View.OnClickListener() {
        public void onClick(View v) {
            pw.dismiss();
        }
    };

    /**
     * Posts the id to URL_GET_ME and renders the reply. Volley delivers replies on the main thread
     * after this method has returned, so the loader shown at the end is always up before a reply
     * hides it.
     */
    private void loadMe(final String user_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_GET_ME, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);

                    // getString throws JSONException for any missing key, which jumps to the catch
                    // below before any view is changed.
                    String name = jObj.getString("user_firstname");
                    String age = jObj.getString("user_age");
                    String city = jObj.getString("user_city");
                    String country = jObj.getString("user_country");
                    String pictureName = jObj.getString("profile_image");
                    String approval = jObj.getString("approval");

                    // An empty name means no picture to fetch; the image view then keeps whatever
                    // it already shows.
                    if (!pictureName.equals("")) {
                        downloadImage(user_id,pictureName);
                    }

                    // Only approval "9" makes the picture label visible; any other value leaves it
                    // as it was.
                    if (approval.equals("9")) {
                        myPictureLabel.setVisibility(View.VISIBLE);
                    }

                    // Three lines of text: "Ana", "30", "Lyon", "France" give "Ana,
                    // 30\nLyon\nFrance".
                    String profileContent = name + ", " + age + "\n" + city + "\n" + country;

                    myProfile.setText(profileContent);

                    profileView.setVisibility(View.VISIBLE);
                    loaderView.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // On a network or server error the profile comes back with whatever it held before,
            // and a retry toast appears.
            @Override
            public void onErrorResponse(VolleyError error) {
                profileView.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }

        }) {

            // Sent as form fields in the POST body; the id is the only parameter, as in both
            // status requests.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_id);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

        // The profile stays hidden until a reply arrives, on every load including the one from
        // onRestart.
        loaderView.setVisibility(View.VISIBLE);
        profileView.setVisibility(View.GONE);


    }

    private void downloadImage(String profile_id, String filename) {

        // Base URL, user id, then file name with ".JPG" appended: id "42" and name "abc" give
        // URL_PICTURES + "/42/abc.JPG".
        String file_url = AppConfig.URL_PICTURES + "/" + profile_id + "/" + filename + ".JPG";

        // Max width and height of 0 keep the image at full size; RGB_565 decodes at two bytes a
        // pixel with no alpha, so a 1000 by 1000 picture takes 2,000,000 bytes instead of
        // 4,000,000 with ARGB_8888.
        ImageRequest ir = new ImageRequest(file_url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        myPicture.setImageBitmap(response);
                    }
                }, 0, 0, null, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(ir);
    }

    /**
     * Startup status check. A pending first photo takes precedence, showing its notice even when
     * "new_approve" is "false"; the "false" notice shows only otherwise, and any other combination
     * shows nothing. Both keys must be present, since a missing one throws before any popup.
     */
    private void get_user_active_code(final String user_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.USER_STATUS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    active_code = jObj.getString("active");

                    String new_approve = jObj.getString("new_approve");

                    if (active_code.equals(AppConfig.ACTIVE_FIRST_PHOTO_PENDING)) {

                        popup(active_code);

                    } else if (new_approve.equals("false")) {
                        popup(new_approve);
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_id);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Run on each photo button press with mode "NEW_PHOTO" or "CHOOSE_PHOTO" from onClick; any
     * other mode does nothing with the reply.
     */
    private void check_user_active_code(final String user_id, final String mode) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.USER_STATUS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    active_code = jObj.getString("active");

                    if (mode.equals("CHOOSE_PHOTO")) {

                        // With no photo yet, or status ACTIVE_FIRST_PHOTO_BAD, the album is
                        // replaced by the camera/gallery chooser; any other status opens
                        // AlbumActivity with a slide-in transition.
                        if ((active_code.equals(AppConfig.ACTIVE_FIRST_PHOTO_NONE) || active_code.equals(AppConfig.ACTIVE_FIRST_PHOTO_BAD))) {

                            popup_select();

                        } else {

                            Intent intent = new Intent(ProfileActivity.this, AlbumActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }

                    } else if (mode.equals("NEW_PHOTO")) {

                        popup_select();
                    }


                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A failed request changes no view and opens no popup; the user just sees the retry
            // toast and can press the button again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", user_id);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

}
