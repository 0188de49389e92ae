/*
 * Lets the user pick a city during signup from an autocomplete list, saves it to the session, and
 * asks them to confirm it in a full-screen popup before moving on. Picking a list item hides the
 * keyboard, fills the field with the formatted city, stores the city ID and name, and opens the
 * popup. The two popup button listeners are created in instance initializer blocks, so they exist
 * before onCreate runs. They use pw, which is only set once confirmCityMessage has shown a popup.
 * Cancel clears the field so the user can search again. Next opens SignupPage6Activity, and Back
 * returns to SignupPage4Activity.
 */
package com.obrinix.obriNix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrinix.obriNix.adapter.CitiesAutocompleteAdapter;
import com.obrinix.obriNix.control.SessionManager;

public class SignupPage5Activity extends Activity implements View.OnClickListener{
	
	private Intent intent;
	private SessionManager session;
	private AutoCompleteTextView searchCityAutoCompleteTextView;
	private CitiesAutocompleteAdapter citiesAdapter;
	private InputMethodManager inputMethodManager;
	/**
	 * cityAndCountry holds an HTML fragment in which only the country is bold, and it is rendered
	 * through Html.fromHtml.
	 */
	private String cityName, countryName, cityId, cityAndCountry;
    private PopupWindow pw;
    /**
     * Both listeners are reused by every popup this page shows, because they are assigned once
     * when the instance is created.
     */
    private View.OnClickListener cancelFunction, nextFunction;
	private DisplayMetrics displayMetrics;
	private int screenWidth, screenHeight;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_page_5);		

		// The screen size is read once here, and confirmCityMessage uses it to make the popup
		// cover the whole screen.
		displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		screenWidth = displayMetrics.widthPixels; 
		screenHeight = displayMetrics.heightPixels;

		session = new SessionManager(getApplicationContext());

		searchCityAutoCompleteTextView = (AutoCompleteTextView)findViewById(R.id.auto_complete_text_view_search_city);
		citiesAdapter = new CitiesAutocompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
		searchCityAutoCompleteTextView.setAdapter(citiesAdapter);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);     
        // The keyboard is forced open as the page appears so the user can start typing the city at
        // once.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		
	    searchCityAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        @Override
	        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	        {  
	            // The keyboard is hidden first so it does not sit over the confirmation popup.
	            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	            
	            cityName = citiesAdapter.getItem(position).getCityName();
	            countryName = citiesAdapter.getItem(position).getCountryName();
	    		// For example, cityName "Paris" and countryName "France" give "Paris,
	    		// <b>France</b>", which the field then shows with France in bold.
	    		cityAndCountry = cityName+", <b>"+countryName+"</b>";
	    		cityId = citiesAdapter.getItem(position).getCityId();
	     
	    		searchCityAutoCompleteTextView.setText(Html.fromHtml(cityAndCountry)); //Set auto-complete text after city selected
	    		
	    		//Store selected city name & city ID into the session
	    		session.storePreferenceCity(cityId, cityName);

	    		confirmCityMessage(cityName, countryName);

	        }
	    });

	}
	
    @Override
    protected void onPause() 
    {
        super.onPause();

        //hide the keyboard so it doesn't still show when the page is relaunched
        inputMethodManager.hideSoftInputFromWindow(searchCityAutoCompleteTextView.getWindowToken(), 0); 

    }
	
	@Override 
	public void onBackPressed() 
	{
		this.goBackPrevious();
	}
	
	public void goBackPrevious()
	{
		intent = new Intent(SignupPage5Activity.this, SignupPage4Activity.class);
		// CLEAR_TOP removes any activities above SignupPage4Activity if it is already in the back
		// stack, rather than stacking a second copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(intent);
		
		// The slide runs left-to-right, the reverse of the animation used when going forward.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
    @SuppressWarnings("deprecation")
	private void confirmCityMessage(String city, String country) {
        try {
            //We need to get the instance of the LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup_confirm_city_message,(LinearLayout) findViewById(R.id.popup_confirm_city_message));
            // The last argument makes the popup focusable, so it takes touches and key input while
            // it is shown.
            pw = new PopupWindow(layout, screenWidth, screenHeight, true);

            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
            
            TextView text = (TextView) layout.findViewById(R.id.confirm_note);
            text.setText(Html.fromHtml("you'll be matched<br/>with people near<br/><br/>"+city+"<br/><b>"+country+"</b>"));
            
            Button cancel_exit = (Button) layout.findViewById(R.id.cancel_exit);
            Button next = (Button) layout.findViewById(R.id.next);

            cancel_exit.setOnClickListener(cancelFunction);
            next.setOnClickListener(nextFunction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    //cancel/exit button onClick functions
    {
		// Cancel dismisses the popup, empties the search field and reopens the keyboard, so the
		// user can search for a city again.
		cancelFunction = new View.OnClickListener() {
		        public void onClick(View v) {
		        	pw.dismiss();
		        	searchCityAutoCompleteTextView.setText("");
		        	inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		        }
	    };
    }
	
    //next button onClick functions
    {
    	// Next finishes this page after starting page 6, so this page is not left in the back
    	// stack.
    	nextFunction = new View.OnClickListener() {
    		public void onClick(View v) {
    			pw.dismiss();

    			intent = new Intent(SignupPage5Activity.this, SignupPage6Activity.class);
    			startActivity(intent);
    			finish();

    			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    		}
    	};
    }

	@Override
	public void onClick(View v) {
		
	}

}
