package com.obrinix.obriNix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crops the camera photo to a 1:2 box and uploads it. A user with no stored id is signed up first,
 * and the upload runs only once the server returns the new id.
 */
public class CropActivity extends Activity {
    // instance of CropIamgeView widget
	private CropImageView mCropImageView;
    // Path and Uri of the image to crop
	private String imagePath;
	private Uri myUri;
	private int mScreenWidth;
	private int mScreenHeight;
	private Button retakeButton;
	private Button rotateButton;
	private Button cropButton;
	private LinearLayout cropSpace;
	private LinearLayout loaderView;
	private Intent intent;
	private String sourceActivity;
	private Intent forwardIntent;
	private int angleCorrection;
	// user details from session
	private HashMap<String, String> userDetailsHashMap;
	private String currentDateTime;
	private String id;
	private String gender;
	private String day;
	private String month;
	private String yr;
	private String name;
	private String email;
	private String password;
	private String cityId;
	private String matchGender;
	private String activeCode = AppConfig.ACTIVE_FIRST_PHOTO_NONE;
	
	private RotateAnimation anim;
	private Bitmap resized;
	private PopupWindow pw;
	private PopupWindow pw_dialog;
	private ImageView popup_profile_image_container;
	private ImageView image;
	private SessionManager session;

	// ************************ Listeners ************************************
	// On-Click listener on popup yes button
	private View.OnClickListener popup_profile_image_btn_yes_click = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			pw_dialog.dismiss();
			image.setAnimation(anim);
		    image.startAnimation(anim);
			loaderView.setVisibility(View.VISIBLE);
			cropSpace.setVisibility(View.GONE);
		    uploadImage(resized, id, currentDateTime, forwardIntent, "1");
		}
	};
	
	// On-Click listener on popup save button
	private View.OnClickListener popup_profile_image_btn_save_click = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			pw_dialog.dismiss();
			image.setAnimation(anim);
		    image.startAnimation(anim);
			loaderView.setVisibility(View.VISIBLE);
			cropSpace.setVisibility(View.GONE);
			forwardIntent = new Intent(CropActivity.this, AlbumActivity.class);
			forwardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    uploadImage(resized, id, currentDateTime, forwardIntent, "0");
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On every SDK level both branches set FLAG_FULLSCREEN.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {	
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}	
       
        // Get the original intent passed by starting activity to get sourceActivity
    	intent = getIntent();
        sourceActivity = intent.getStringExtra("sourceActivity");
        
        // Only "profile", "album", "setup" and "main" pick a destination here. Any other value
        // leaves forwardIntent as it was.
        if (sourceActivity.equals("profile") || sourceActivity.equals("album") ) {
        	forwardIntent = new Intent(CropActivity.this, ProfileActivity.class);
        	
        } else if (sourceActivity.equals("setup")) {  
        	forwardIntent = new Intent(CropActivity.this, MainActivity.class);
			 
        } else if (sourceActivity.equals("main")) {  
        	forwardIntent = new Intent(CropActivity.this, MainActivity.class);
        }
       
        // For an existing user
        session = new SessionManager(getApplicationContext());
        // fetching user details from session
        userDetailsHashMap = session.getUserDetails();      
       
        // A missing id marks a user who has registered locally but has no server account yet. The
        // sign-up fields are read now so that the crop step can create the account.
        id = userDetailsHashMap.get("id");      
        if (id == null) {
        	// For a newly registered user
        	// user id is received on successful new user registration
        	gender = userDetailsHashMap.get("gender");
	        day = userDetailsHashMap.get("day");
	        month = userDetailsHashMap.get("month");
	        yr = userDetailsHashMap.get("yr");
	        name = userDetailsHashMap.get("name");
	        email = userDetailsHashMap.get("email");  
	        password = userDetailsHashMap.get("new_password");
	        cityId = userDetailsHashMap.get("city_id");
	        matchGender = userDetailsHashMap.get("match_gender"); 
        }
        
        // fetching picture details from session
        HashMap<String,String> imageDetailsHashMap = session.getImageDetails();
        // Camera image Uri 
        myUri = Uri.parse(imageDetailsHashMap.get("imageUri"));     
        // Path to camera image
        imagePath = imageDetailsHashMap.get("imagePath");
        
        // Estimate angle needed to rotate original image
        angleCorrection = getCameraPhotoOrientation(getApplicationContext(), myUri, imagePath);
                
    	// Assign screen width, height to local var
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHeight = displayMetrics.heightPixels;
     
        setContentView(R.layout.activity_crop);
        
        // Setup loader
        loaderView = (LinearLayout) findViewById(R.id.loaderView);
        loaderView.setVisibility(View.GONE);
        
        image = (ImageView) findViewById(R.id.loader);
        // Create animation for loader
        anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	    anim.setInterpolator(new LinearInterpolator());
	    anim.setRepeatCount(Animation.INFINITE);
	    // Duration of one cycle, in milliseconds
	    anim.setDuration(2000);
	    image.startAnimation(anim);

		cropSpace = (LinearLayout) findViewById(R.id.cropSpace);
		cropSpace.setVisibility(View.VISIBLE);
		
		// Set mCropImageView from layout activity_crop.xml
    	mCropImageView = (CropImageView) findViewById(R.id.CropImageView); 
    	
        // Load Bitmap async
        mCropImageView.setImageUriAsync(myUri);
    	
    	// Get buttons from layout activity_crop.xml
        retakeButton = (Button) findViewById(R.id.retakeButton);
        rotateButton = (Button) findViewById(R.id.rotateButton);
        cropButton = (Button) findViewById(R.id.cropButton);
        
        // Auto-rotates original Bitmap after a slight delay
	    Handler rotateHandler = new Handler();
	    // setImageUriAsync returns before the bitmap is loaded, so the EXIF correction is posted
	    // 500 ms later instead of being applied straight away.
	    rotateHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
		        mCropImageView.rotateImage(angleCorrection);
	        }
	    }, 500);
        
	    // Crop area with an aspect ratio of 1:2
        mCropImageView.setAspectRatio(1, 2);
    }


    /**
     * Get the orientation of the image and give recommendation for the correct
     * rotation of the image
     *
     * @param context 	Context of the application
     * @param photoUri 	The uri of the given image
     * @param photoPath The path of the given image
     * @return 			The recommendation for the rotation of the image
     */
    public int getCameraPhotoOrientation(Context context, Uri photoUri, String photoPath) {
        // Stays 0 when the EXIF tag is missing, or when any step throws, such as an unreadable
        // file. Mirrored and transposed orientations also fall through to 0.
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(photoUri, null);
            File imageFile = new File(photoPath);            

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Maps the EXIF tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
            // ROTATE_270 gives 270.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    } 
    
    /**
     * Save the cropped image to Bitmap
     */
	public void onCropImageClick(View view) {   
	    // Requests a 500x1000 crop, the same 1:2 ratio as the crop box.
	    Bitmap cropped = mCropImageView.getCroppedImage(500, 1000);
	  	    		        
        // Without a crop (photo not loaded or unreadable) the crop screen stays as it was.
        if (cropped != null) {    	
            // Show loader on top of cropping window
	        loaderView.setVisibility(View.VISIBLE);       
	        // Hide entire crop space
	        cropSpace.setVisibility(View.GONE);
	    
	        // 300x600 keeps the 1:2 ratio, so a 500x1000 crop is shrunk by 0.6 on both axes without
	        // distortion.
	        resized = Bitmap.createScaledBitmap(cropped, 300, 600, true);
        	
	        // An existing user uploads right away as a non-profile photo. A new user's bitmap is
	        // passed to signupNewUser and uploaded from its response.
	        if (id != null) {
		        // Create a current date, time variable
	    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
	    	    // This timestamp is sent as the "timestamp" parameter and also handed to the
	    	    // destination as savedAlbumImage. It has one-second resolution, so two uploads in
	    	    // the same second share a value.
	    	    currentDateTime = sdf.format(new Date());
		        forwardIntent = new Intent(CropActivity.this, AlbumActivity.class);    
			    uploadImage(resized, id, currentDateTime, forwardIntent, "0");		    
 
	        } else {
	        	// A new user, upload image after id received from server
		        signupNewUser(gender, day, month, yr, name, email, password, cityId, matchGender, activeCode, resized);
	        }
	    
	    }
    }
	
	/**
     * Rotate 90 degrees and update the cropped image of ImageView
     */
	public void onRotateImageClick(View view) {
		// Rotates all the changes so far and continue cropping
	    mCropImageView.rotateImage(90); 		   
    }
	
	/**
     * Opens CameraActivity for the user to take another picture
     */
	public void onTakeAnother(View view) {
	    // Go back to camera for the user to take another picture	
		goBackToCamera();	
	}
	
	/**
     * Dialog showing the cropped photo with yes and save buttons
     */
	private void popup_profile_image() {
		try{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_profile_image, (LinearLayout)findViewById(R.id.popup_profile_image));
			
			// The popup covers the whole screen and is focusable, so it takes input until it is
			// dismissed.
			pw_dialog = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);
			// Touch outside dismiss
			pw_dialog.setFocusable(true);
			// A background drawable is set so that setOutsideTouchable can dismiss the popup on an
			// outside touch.
			pw_dialog.setBackgroundDrawable(new ColorDrawable());
		    pw_dialog.setOutsideTouchable(true);
		    pw_dialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
		    
		    popup_profile_image_container = (ImageView) layout.findViewById(R.id.popup_profile_image_container);
		    // The preview takes half the screen width. For example, 1080 px gives 540 px.
		    popup_profile_image_container.getLayoutParams().width = mScreenWidth/2; 
		    popup_profile_image_container.setImageBitmap(resized);
		    
		    Button popup_profile_image_btn_yes = (Button) layout.findViewById(R.id.popup_profile_image_btn_yes);
		    Button popup_profile_image_btn_save = (Button) layout.findViewById(R.id.popup_profile_image_btn_save);		    
		    
		    popup_profile_image_btn_yes.setOnClickListener(popup_profile_image_btn_yes_click);
		    popup_profile_image_btn_save.setOnClickListener(popup_profile_image_btn_save_click);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Goes back to the camera screen
     */
	@Override
    public void onBackPressed() {
    	goBackToCamera();
	}
	
	/**
     * Go back to camera
     */
	public void goBackToCamera() {
		// This activity is not finished here, so it stays on the back stack under CameraActivity.
		forwardIntent = new Intent(CropActivity.this, CameraActivity.class);	
		
    	// Pass the source intent onto CameraActivity 
    	forwardIntent.putExtra("sourceActivity", "crop");
    	// Pass the sourceActivity name onto finalReturnActivity of CameraActivity
    	forwardIntent.putExtra("finalReturnActivity", sourceActivity);
    	
    	startActivity(forwardIntent);
    	// Fade transition
    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
    
    /**
     * Signs up a new user on the server
     * params String... gender, day, month, yr, name, email, password, city_id, match_gender, active_code, image
     * */
    private void signupNewUser(final String gender, final String day, final String month, final String yr,
    		final String name, final String email, final String password, final String city_id, final String match_gender, 
    		final String active_code, final Bitmap image) {

        // Creating string request			
    	StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConfig.URL_SIGN_UP, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							// Any value other than the exact string "false" counts as an error,
							// and the crop screen comes back.
							boolean error = !jObj.getString("error").equals("false");
							// Check for error node in json
							if (!error) {
								// The field takes the new id, so a crop tapped again after a failed
								// upload uploads for this account instead of signing up again.
								id = jObj.getString("id");											
								session.storePreferenceId(id);
								// The account exists now, so the sign-up password is no longer kept.
								session.storePreferenceNewPassword(null);
								
								// Create couple_profile
								couple_create(id);								
								// Create matchers profile
								matcher_create(id);

							    // Create a current date, time variable
			        	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
			        	        currentDateTime = sdf.format(new Date());
		        	        	forwardIntent = new Intent(CropActivity.this, AlbumActivity.class);
						    	// The new id gets its first photo only here, after the server has
						    	// created the account.
						    	uploadImage(image, id, currentDateTime, forwardIntent, "0"); 
							} else {
								showCropAgain();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showCropAgain();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showCropAgain();
					}

				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to post url
				Map<String, String> params = new HashMap<String, String>();
    			params.put("gender", gender);
    	        params.put("day", day);
    	        params.put("month", month);
    	        params.put("yr", yr);
    	        params.put("name", name);
    	        params.put("email", email);	
    	        params.put("password", password);
    	        params.put("city_id", city_id);
    	        params.put("match_gender", match_gender);
    	        // active_code is the value passed in, which is AppConfig.ACTIVE_FIRST_PHOTO_NONE
    	        // from the field initialiser. The image is not part of the sign-up request.
    	        params.put("active_code", active_code);
				return params;
			}

		};

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(strReq);
        	        	
    }  
    
    /**
     * Posts only the new user's id, and the parsed response is discarded.
     */
    private void couple_create(final String id){
    	// Creates the couple profile for the new user
        // Creating string request			
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREATE_MATCHES, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                                           
                        } catch (JSONException e) {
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
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();               
                params.put("id", id);

                return params;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);   	
    }
	
    /**
     * Posts only the new user's id, and the parsed response is discarded.
     */
    private void matcher_create(final String id){
    	// Creates the matchers entry for the new user
        // Creating string request			
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREATE_MATCHERS, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);       
                        } catch (JSONException e) {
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
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();              
                params.put("id", id);

                return params;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq);   	
    }
    
    /**
     * Uploading the image to server
     * @param image as Bitmap
     * @param id as String
     * */
	private void uploadImage(final Bitmap image, final String id, final String currentDateTime, final Intent intent, final String profilePhoto) {
		// Convert image from Bitmap to Base64 String
		ByteArrayOutputStream array = new ByteArrayOutputStream();
		// At quality 100, even a 300x600 bitmap can give a large JPEG. Base64 adds about a third:
		// 90,000 bytes become about 120,000 characters.
		image.compress(Bitmap.CompressFormat.JPEG, 100, array);
        // Base64.DEFAULT inserts line breaks about every 76 characters, so the posted string
        // contains newlines.
        final String encodedImage = Base64.encodeToString(array.toByteArray(), Base64.DEFAULT);
		
		// Request to store the image on the server
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConfig.PICS_CREATE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {	    					
							JSONObject jObj = new JSONObject(response); 
							// file_upload success means the image was stored
							if (jObj.getString("file_upload").equals("success")) {
								// Pass the timestamp of the saved image on
								intent.putExtra("savedAlbumImage", currentDateTime);
							    // Open the destination activity
								startActivity(intent);			
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							} else {
								showCropAgain();
							}
														
						} catch (JSONException e) {
							e.printStackTrace();
							showCropAgain();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showCropAgain();
					}

				}) {
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to post url
				Map<String, String> params = new HashMap<String, String>();
				params.put("image", encodedImage);
	            // The "name" parameter carries the user id.
	            params.put("name", id);
	            params.put("timestamp", currentDateTime);
	            params.put("profile", profilePhoto);
	            	            
				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "req_upload_pic");
	}

	/**
	 * After a failed sign-up or upload: hides the loader, shows the crop space again so the crop
	 * can be tapped once more, and says so.
	 */
	private void showCropAgain() {
		loaderView.setVisibility(View.GONE);
		cropSpace.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
	}
	
	
} // End of entire class
