package com.obrinix.obriNix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obrinix.obriNix.adapter.EndlessScrollListener;
import com.obrinix.obriNix.adapter.GridAlbumAdapter;
import com.obrinix.obriNix.control.AppConfig;
import com.obrinix.obriNix.control.AppController;
import com.obrinix.obriNix.control.SessionManager;
import com.obrinix.obriNix.gcm.GCMRegistrationIntentService;
import com.obrinix.obriNix.helper.CustomVolleyRequest;
import com.obrinix.obriNix.helper.PostJsonArrayRequest;
import com.obrinix.obriNix.model.AlbumObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AlbumActivity extends BaseActivity {
	
	int offset = 0;
	int scroll_limit = 2;
	
	int mScreenHeight, mScreenWidth;
	
	PopupWindow pw_dialog;
	
	private ImageLoader imageLoader;
	
	LinearLayout loaderView;
	SessionManager session;
	
	String id, savedAlbumImage, imageUrl, imageName, pendingType;
	
	Bundle extras;
	
	private Intent cropReturnActivity; 
	private Boolean fromGallery;
	
	private GridView gridView;
	private GridAlbumAdapter gridAlbumAdapter;
	private ArrayList<AlbumObject> albumList = new ArrayList<AlbumObject>();
	
	// popup popup_album_image
	NetworkImageView popup_album_image_container;
	// popup popup_album_saved_image
	NetworkImageView popup_album_saved_image_container;
	
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mScreenWidth = displaymetrics.widthPixels;
		mScreenHeight = displaymetrics.heightPixels;
		
		// having the activity background container from base in the activity's layout
		setContentView(R.layout.activity_album);
		
		// set title for this activity
		setHeading("choose photo");
		
		// session manager
		session = new SessionManager(getApplicationContext());
		
	    HashMap<String, String> user = session.getUserDetails();
	    // The session user id is sent as "id" in every request made from this activity.
	    id = user.get("id");
	    
	    // get all bundle that might be passed or not
	    if(getIntent() != null && getIntent().getExtras() != null){
	    	extras = getIntent().getExtras();
		    
		    if(extras.getString("savedAlbumImage") != null){
			    savedAlbumImage = extras.getString("savedAlbumImage");
			    // Example: id "12" and savedAlbumImage "abc" give URL_PICTURES + "/12/abc.JPG".
			    imageUrl = AppConfig.URL_PICTURES+"/"+id+"/"+savedAlbumImage+".JPG";
			    
			    // setting image name
			    imageName = savedAlbumImage;
		    	
			    // set the class for who needs referencing so that the activity referenced is not fixed
			    if(extras.containsKey("fromGallery")){
			    	// cropReturnActivity is set only on this path. Only the saved-image popup's
			    	// camera button uses it, and that popup is opened only from here.
			    	cropReturnActivity = new Intent(AlbumActivity.this, GalleryCropActivity.class);
			    }else{
			    	cropReturnActivity = new Intent(AlbumActivity.this, CropActivity.class);
			    }
			    	
			    popup_album_saved_image();
		    }
	    }else{
	    	savedAlbumImage = "none";
	    }
		
		// Getting a reference to gridview of populated_album
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setVisibility(View.GONE);
		gridAlbumAdapter = new GridAlbumAdapter(getApplicationContext());
		gridView.setAdapter(gridAlbumAdapter);
		
		// on selecting image on the album
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// selected album item
		        AlbumObject item = gridAlbumAdapter.getItem(position);
		        
		        // setting imageUrl for popups
		        imageUrl = item.getImage();
		        // setting imageName for popups
		        imageName = item.getName();
		        pendingType = item.getPending();
		        
		        // begin popup for setting uploaded pictures
		        if(!pendingType.equals("0")){
		        	popup_album_image();
		        }
		        
			}
		});
		
		// scroll listener to the grid view
		gridView.setOnScrollListener(new EndlessScrollListener() {
			@Override
		    public boolean onLoadMore(int page, int totalItemsCount) {
		      // Triggered only when new data needs to be appended to the list
				getDataAll(String.valueOf(offset), String.valueOf(scroll_limit));
		      // Must return true to signal data loading is in process, false if no more data to load
		      return true;
		    }
		});
		
		// refine ther scrolling speed on the album grid
		gridView.setFriction(ViewConfiguration.getScrollFriction() * 10);
		
		// Loader View
		loaderView = (LinearLayout) this.findViewById(R.id.loaderView);
		ImageView imageView = (ImageView) findViewById(R.id.loader);

		// show loader view
		loaderView.setVisibility(View.VISIBLE);
		
		// The loader spins about its own centre, one turn every 2000 ms, until the view is hidden.
		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f );
						
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(2000);
		
		imageView.setAnimation(rotate);
		imageView.startAnimation(rotate);
		
		
		// get fresh copy of data from server
		getDataAll(String.valueOf(offset), String.valueOf(scroll_limit));
		
		// BroadcastReceiver for gcm registration and push events
	    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
	 
	        @Override
	        public void onReceive(Context context, Intent intent) {
	 
	            // All branches are empty, and "RegistrationError" has no branch, so every received
	            // action is ignored.
	            if (intent.getAction().equals("RegistrationSuccess")) {
	                // gcm successfully registered
	 
	            } else if (intent.getAction().equals("RegistrationTokenSent")) {
	                // gcm registration token stored in server.
	 
	            } else if (intent.getAction().equals("pushnotification")) {
	                // new push notification is received
	 
	            }
	        }
	    };
		
		// check if Google Play Services is installed in Device or not
		int isGoogleServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
		
		// if Google Play Services is not available then notify the user
		if(isGoogleServiceAvailable != ConnectionResult.SUCCESS){
			
			// check if google service avaiable but need to be updated still/fixed
			if(GoogleApiAvailability.getInstance().isUserResolvableError(isGoogleServiceAvailable)){
				
				Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
			
							GoogleApiAvailability.getInstance().showErrorNotification(getApplicationContext(), isGoogleServiceAvailable);
				
			}else{	
				Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
				
			}
		}else{
			Intent startService = new Intent(AlbumActivity.this, GCMRegistrationIntentService.class);
			
			startService(startService);
		}
		
		albumPicturesCount(id);
		
	}
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    Log.w("AlbumActivity", "onResume");
	    
	    // register gcm registration complete receiver
	    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
	            new IntentFilter("RegistrationSuccess"));
	 
	    // register gcm registration error receiver
	    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
	            new IntentFilter("RegistrationError"));
	    
	    // register gcm registration token sent receiver
	    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
	            new IntentFilter("RegistrationTokenSent"));
	    
	    // register new push message receiver
	    // by doing this, the activity will be notified each time a new message arrives
	    LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
	             new IntentFilter("pushnotification"));
	    
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    Log.w("AlbumActivity", "onPause");
	    
	    // A single unregister removes all four filter registrations made in onResume.
	    LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
	}
	/**
	 * Each call requests one page and appends it to albumList. The offset and limit sent are the
	 * values captured at call time, not the live offset field.
	 */
	private void getDataAll(final String offsetLimit, final String loadLimit) {
		
		PostJsonArrayRequest req = new PostJsonArrayRequest(Request.Method.POST,
				AppConfig.URL_LOAD_ALBUM, null,
				new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Parse the JSON response array by iterating over it
				for (int i = 0; i < response.length(); i++) {
					try {
						// current object
						JSONObject currentObject = response.getJSONObject(i);
						
							
						// get current image objects inside the current object
						AlbumObject item = new AlbumObject();
							item.setImage(currentObject.getString(TAG_IMAGE_URL));
							item.setName(currentObject.getString(TAG_NAME));
							item.setPending(currentObject.getString(TAG_PENDING));
							
						albumList.add(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// keep adding to offset
					offset = offset + 1;
				}
				// The adapter is handed the whole accumulated list each time, not just the new
				// page.
				gridAlbumAdapter.setData(albumList);
				
				// hide loader view
				loaderView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showGridAgain();
			}
		}){
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                params = new HashMap<String, String>();
                params.put("id", id);
                // The captured argument is sent, so a request queued before an earlier response
                // arrives repeats that earlier offset.
                params.put("offset", offsetLimit);
                params.put("limit", loadLimit);
                return params;
            }
            
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
            	try {
    	            // Convert raw data to string so it can be parsed as a JSON array
    	            String jsonString = new String(response.data,
    	                    HttpHeaderParser.parseCharset(response.headers));
    	            // The charset comes from the response headers. A bad charset or text that is
    	            // not a JSON array becomes a ParseError and goes to the error listener, which
    	            // shows the grid again with a message.
    	            return Response.success(new JSONArray(jsonString),
    	                    HttpHeaderParser.parseCacheHeaders(response));
	            } catch (UnsupportedEncodingException e) {
	                return Response.error(new ParseError(e));
	            } catch (JSONException je) {
	                return Response.error(new ParseError(je));
	            }
            }
		};
	
		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(req);
		
	}
	
	private void albumPicturesCount(final String id) {
		
		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConfig.URL_ALBUM_PICTURES_COUNT, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					String areTherePhotos = jObj.getString("areTherePhotos");
					
					// if there are photos in the album or not
					if(areTherePhotos.equals("false")){
						// Launch Main activity
						Intent mainIntent = new Intent(AlbumActivity.this, MainActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(mainIntent);
						
						// animation when opening the new activity  
						overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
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
				// Posting parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id);
		
				return params;
		    }
		
		};
	
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq);
		
	}
	
	// album image popup
	private View.OnClickListener popup_album_image_btn_set_click = new View.OnClickListener() {
		   public void onClick(View v) {
			   set_profile();
		    }
		};
        
    // album image popup
 	private View.OnClickListener popup_album_image_btn_delete_click = new View.OnClickListener() {
 		public void onClick(View v) {
 			loaderView.setVisibility(View.VISIBLE);
 			gridView.setVisibility(View.GONE);
 			
 			// pw_dialog always refers to the most recently created popup, because both popup
 			// builders assign it.
 			pw_dialog.dismiss();
  			
  			StringRequest strReq = new StringRequest(Request.Method.POST,
  					AppConfig.URL_DELETE_PIC, new Response.Listener<String>() {
  				
  				@Override
  				public void onResponse(String response) {
  					try {
  						JSONObject jObj = new JSONObject(response);
 						String result = jObj.getString("result");
 						
 						if(result.equals("success")){
 							finish();
 							
 							// recreate the activity
 							Intent i = new Intent(AlbumActivity.this, AlbumActivity.class);
 				    		startActivity(i);
 							
 							// animation when opening the new activity  
 				    		AlbumActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
 				    		
 						}else if(result.equals("require_new")){
 							
 						}
 						
  					} catch (JSONException e) {
  						// JSON error
  						e.printStackTrace();
  					}
  				}
  			}, new Response.ErrorListener() {
  				@Override
  				public void onErrorResponse(VolleyError error) {
 					showGridAgain();
  				}
  			}) {
  				
  				@Override
  				protected Map<String, String> getParams() {
  					// Posting parameters
  					Map<String, String> params = new HashMap<String, String>();
  					params.put("id", id);
  					// imageName is read when the request is sent, so it is the name of the last
  					// item or saved image chosen.
  					params.put("imageName", imageName);
  		
  					return params;
  			    }
  		
  			};
  		
  			// Adding request to request queue
  			AppController.getInstance().addToRequestQueue(strReq);
  		
 		}
	};
	
	// album image popup
 	private View.OnClickListener popup_album_image_btn_retake_click = new View.OnClickListener() {
 		public void onClick(View v) {
 			
 			// next activity
	    	Intent i = new Intent(AlbumActivity.this, CameraActivity.class);
	    	i.putExtra("sourceActivity", "album");
	    	i.putExtra("finalReturnActivity", "album");
	    	startActivity(i);
 			
 		}
	};
	
	// album image saved popup
 	private View.OnClickListener popup_album_saved_image_btn_set_click = new View.OnClickListener() {
 		public void onClick(View v) {
 			set_profile();
 		}
	};
	
	// album image saved popup
 	private View.OnClickListener popup_album_saved_image_btn_camera_click = new View.OnClickListener() {
 		public void onClick(View v) {
 			loaderView.setVisibility(View.VISIBLE);
 			gridView.setVisibility(View.GONE);
 			
 			pw_dialog.dismiss();
  			
  			StringRequest strReq = new StringRequest(Request.Method.POST,
  					AppConfig.URL_DELETE_PIC, new Response.Listener<String>() {
  				
  				@Override
  				public void onResponse(String response) {
  					try {
  						JSONObject jObj = new JSONObject(response);
 						String result = jObj.getString("result");
 						
 						if(result.equals("success")){
 							// open the picture crop activity
					    	Intent i = cropReturnActivity;
					    	i.putExtra("sourceActivity", "album");
					    	i.putExtra("finalReturnActivity", "album");
					    	startActivity(i);
					    	
					    	// animation transition
					    	AlbumActivity.this.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
 				    		
 						}else if(result.equals("require_new")){
 							
 						}
 						
  					} catch (JSONException e) {
  						// JSON error
  						e.printStackTrace();
  					}
  				}
  			}, new Response.ErrorListener() {
  				@Override
  				public void onErrorResponse(VolleyError error) {
 					showGridAgain();
  				}
  			}) {
  				
  				@Override
  				protected Map<String, String> getParams() {
  					// Posting parameters
  					Map<String, String> params = new HashMap<String, String>();
  					params.put("id", id);
  					params.put("imageName", imageName);
  		
  					return params;
  			    }
  		
  			};
  		
  			// Adding request to request queue
  			AppController.getInstance().addToRequestQueue(strReq);
  			
 		}
	};
	
	private void popup_album_image(){
		try{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				       
			View layout = layoutInflater.inflate(R.layout.popup_album_image,
								       		     (LinearLayout) findViewById(R.id.popup_album_image));
			       
			pw_dialog = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);
			pw_dialog.setFocusable(true);
			// A background drawable is set so that outside touches and back dismiss the
			// full-screen popup.
			pw_dialog.setBackgroundDrawable(new ColorDrawable());
			pw_dialog.setOutsideTouchable(true);

			// display the popup in the center
			pw_dialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
				
			// image of the user
			popup_album_image_container = (NetworkImageView) layout.findViewById(R.id.popup_album_image_container);
			// The image takes half the screen width, for example 540 px on a 1080 px wide display.
			popup_album_image_container.getLayoutParams().width = mScreenWidth/2;
				
			// assign image url from activity to this popup
			imageLoader = CustomVolleyRequest.getInstance(AlbumActivity.this).getImageLoader();
			// Both popups load the same URL twice. The listener shows profile_image_loader while
			// the image loads and if it fails.
			imageLoader.get(imageUrl, ImageLoader.getImageListener(popup_album_image_container,
					        R.drawable.profile_image_loader,
					        R.drawable.profile_image_loader));
			popup_album_image_container.setImageUrl(imageUrl, imageLoader);
					       
			Button popup_album_image_btn_set = (Button) layout.findViewById(R.id.popup_album_image_btn_set);
			Button popup_album_image_btn_delete = (Button) layout.findViewById(R.id.popup_album_image_btn_delete);
			Button popup_album_image_btn_retake = (Button) layout.findViewById(R.id.popup_album_image_btn_retake);
			
			popup_album_image_btn_set.setOnClickListener(popup_album_image_btn_set_click);
			popup_album_image_btn_delete.setOnClickListener(popup_album_image_btn_delete_click);
			popup_album_image_btn_retake.setOnClickListener(popup_album_image_btn_retake_click);
			
			// choose which buttons to show in the popup
			if(offset > 1){
				popup_album_image_btn_delete.setVisibility(View.VISIBLE);
				popup_album_image_btn_set.setVisibility(View.VISIBLE);
				popup_album_image_btn_retake.setVisibility(View.GONE);
			}else{
				
				if(pendingType.equals("1")){
					popup_album_image_btn_delete.setVisibility(View.GONE);
					popup_album_image_btn_set.setVisibility(View.GONE);
					
					popup_album_image_btn_retake.setVisibility(View.VISIBLE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void popup_album_saved_image(){
		try{
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				       
			final View layout = layoutInflater.inflate(R.layout.popup_album_saved_image,
								       		           (LinearLayout) findViewById(R.id.popup_album_saved_image));
			       
			pw_dialog = new PopupWindow(layout, mScreenWidth, mScreenHeight, true);
			pw_dialog.setFocusable(true);
			pw_dialog.setBackgroundDrawable(new ColorDrawable());
			pw_dialog.setOutsideTouchable(true);
				
			// display the popup in the center after a short delay
			Handler handler = new Handler();
			// This popup is built from onCreate, so showing it is delayed by 500 ms to give the
			// activity window time to come up. popup_album_image runs from a grid click, after the
			// window exists, and shows at once.
			handler.postDelayed(new Runnable() {
				public void run() {
					// Not on a screen that is already closing, whose window is going away.
					if (!isFinishing()) pw_dialog.showAtLocation(layout, Gravity.CENTER, 0, 0);
				}
			}, 500);

			// image of the user
			popup_album_saved_image_container = (NetworkImageView) layout.findViewById(R.id.popup_album_saved_image_container);
			popup_album_saved_image_container.getLayoutParams().width = mScreenWidth/2;
				
			// assign image url from activity to this popup
			imageLoader = CustomVolleyRequest.getInstance(AlbumActivity.this).getImageLoader();
			imageLoader.get(imageUrl, ImageLoader.getImageListener(popup_album_saved_image_container,
					        R.drawable.profile_image_loader,
					        R.drawable.profile_image_loader));
			
			popup_album_saved_image_container.setImageUrl(imageUrl, imageLoader);
					       
			Button btn_set = (Button) layout.findViewById(R.id.popup_album_saved_image_btn_set);
			Button btn_camera = (Button) layout.findViewById(R.id.popup_album_saved_image_btn_camera);
			
			btn_set.setOnClickListener(popup_album_saved_image_btn_set_click);	
			btn_camera.setOnClickListener(popup_album_saved_image_btn_camera_click);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// sets the selected image as the profile picture
	private void set_profile(){
		loaderView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
 			
		// pw_dialog must already exist here. Both set buttons that call this live inside a popup
		// that assigned it.
		pw_dialog.dismiss();
  			
   		StringRequest strReq = new StringRequest(Request.Method.POST,
   				AppConfig.URL_MAKE_PROFILE_PIC, new Response.Listener<String>() {
  				
   		@Override
   		public void onResponse(String response) {
  			try {
  				JSONObject jObj = new JSONObject(response);
  				String result = jObj.getString("result");
  						
  				// On success the back path is used, which opens ProfileActivity instead of
  				// finishing.
  				if(result.equals("success")){
  					onBackPressed();
 				}else{
 					loaderView.setVisibility(View.GONE);
 					gridView.setVisibility(View.VISIBLE);
 				}
  						
   			} catch (JSONException e) {
   				// JSON error
   				e.printStackTrace();
   			}
   		}
  		}, new Response.ErrorListener() {
   			@Override
   			public void onErrorResponse(VolleyError error) {
 				showGridAgain();
   			}
   		}) {
  				
   			@Override
   			protected Map<String, String> getParams() {
   				// Posting parameters
   				Map<String, String> params = new HashMap<String, String>();
   				params.put("id", id);
   				params.put("imageName", imageName);
   		
   				return params;
   			}
  		
   		};
  		
   		// Adding request to request queue
   		AppController.getInstance().addToRequestQueue(strReq);
	}
	
	/** After a failed request: hides the loader, shows the grid again and says so. */
	private void showGridAgain() {
		loaderView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		Toast.makeText(getApplicationContext(), R.string.error_try_again, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pw_dialog != null) pw_dialog.dismiss();
	}
	
	@Override
	public void goBackPrevious() {
		// Launch Profile activity
		Intent backButton = new Intent(AlbumActivity.this, ProfileActivity.class);
		// With CLEAR_TOP, if ProfileActivity is already in the task, every activity above it, this
		// one included, is finished.
		backButton.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backButton);
		
		// animation when opening the new activity  
		overridePendingTransition(R.anim.pull_in_left,R.anim.push_out_right);
	}
	
	/**
     * Overrides the default backbutton functionality
     */
    @Override
    public void onBackPressed() {
    	// super is never called, so back never simply finishes this activity; it always goes to
    	// ProfileActivity.
    	goBackPrevious();
    	
        return;
    }
    
	@Override
	public void onClick(View view) {
		
		// Only the back button is handled here; every other view id is ignored.
		switch (view.getId()) {
		case R.id.backButton: goBackPrevious();
			break;
		default:
			break;
		}
		
	}
	
	// json node image
	public static final String TAG_IMAGE_URL = "image";
	// json node name
	public static final String TAG_NAME = "name";
	// json node pending
	public static final String TAG_PENDING = "pending";

}
