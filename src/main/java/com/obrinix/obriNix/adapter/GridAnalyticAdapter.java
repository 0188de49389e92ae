package com.obrinix.obriNix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.animation.AnimationFactory;
import com.obrinix.obriNix.helper.CustomVolleyRequest;
import com.obrinix.obriNix.model.GridAnalyticObject;

/**
 * Grid adapter for vote results. item.getVote() must parse as a float, and votes above 50 get the
 * pink style and a flippable cell.
 */
public class GridAnalyticAdapter extends CommonAdapter<GridAnalyticObject>{
	
	// ****************************************************************************
	// Declaring Variables
	// ****************************************************************************
	
	private Context context;
	private ImageLoader imageLoader;
	
	private int screenWidth;
	private int displayImageWidth;
	private int displayImageHeight;
	private int topMargin;
	
	private float floatValue;
	private int intValue;
	
	public GridAnalyticAdapter(Context context){
		
		this.context = context;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declaring View Holder
		ViewHolder holder;
		
		//Get screen width in pixel
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		// Setting the percentage text and transparent background relative to width
		displayImageWidth = screenWidth / 2; //2 is for the number of columns
		// Example: a screen 1080 px wide gives cells 540 px wide and 1080 px tall.
		displayImageHeight = displayImageWidth * 2; // height is twice the width
		// Continuing the example: 1080 * 3 / 4 = 810 px from the top. Integer division rounds
		// down.
		topMargin = (displayImageHeight * 3) / 4; //set the percentage at 3/4 of image height
		
		// Inflate a new view if there is none to recycle
		if (convertView==null) {
			
			// Declaring the class of LayoutInflater to inflate the layout
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Initialising a new viewholder
			holder = new ViewHolder();

			// Inflate the layout list_analytic
    		convertView = mInflater.inflate(R.layout.list_analytic, null);
			holder.list_analytic_percent = (TextView) convertView.findViewById(R.id.list_analytic_percent);
			holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.list_analytic_image);
			holder.list_analytic_percent_i = (TextView) convertView.findViewById(R.id.list_analytic_percent_i);
			holder.list_analytic_voters = (TextView) convertView.findViewById(R.id.list_analytic_voters);
			holder.list_analytic_genders = (TextView) convertView.findViewById(R.id.list_analytic_genders);
			holder.list_analytic_flipper = (ViewFlipper) convertView.findViewById(R.id.list_analytic_flipper);
			holder.listVotersRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_list_voters);
			
		}
		else {
			
			// The holder comes from the tag set at the end of the previous getView call for this
			// view.
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		//Getting GridAnalyticObject
		final GridAnalyticObject item = getItem(position);
	
		///////////////////////////////
		// Pie: Textview and Diagram //
		///////////////////////////////
		
		// Convert String to Float
		floatValue = Float.parseFloat(item.getVote());
		// Round Float to the nearest integer
		intValue = Math.round(floatValue); 
		
		// Pie: Textview
		// Set Text
		holder.list_analytic_percent.setText(String.valueOf(intValue) + "%");
		
		//Set Background shape
		if (intValue > 50){
			//set background to be pink
			holder.list_analytic_percent.setBackgroundResource(R.drawable.round_pink);
		
		}
		else{
			//set background to be blue
			holder.list_analytic_percent.setBackgroundResource(R.drawable.round_blue);
		
		}
		
		//Set the position of the textview to be on the imageview border
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The margin is recomputed on every call, so it follows the current screen width after a
		// rotation.
		params.setMargins(0, topMargin, 0, 0);
		holder.list_analytic_percent.setLayoutParams(params);
		
		// Pie: Diagram
		//Holder.networkImageView - the image
		imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
		
		// profile_image_loader shows while loading and on error
		holder.networkImageView.setDefaultImageResId(R.drawable.profile_image_loader);
		holder.networkImageView.setErrorImageResId(R.drawable.profile_image_loader);
		
		// setImageUrl binds the URL to this possibly recycled view and drops its earlier item's load.
		holder.networkImageView.setImageUrl(item.getImage(), imageLoader);
		
		////////////////////////////////
		// Flipper: Front and Backend //
		////////////////////////////////
		
		//Front: Percent textview
		holder.list_analytic_percent_i.setText(String.valueOf(intValue) + "%");
		
		//Set Background shape of the front
		if (intValue > 50){
			// intValue is the vote rounded to nearest: "50.5" gives 51 and pink, "50.4" gives 50
			// and blue. A vote string that is not a number makes parseFloat throw.
			holder.list_analytic_percent_i.setBackgroundResource(R.drawable.round_pink);
		}
		else{
			holder.list_analytic_percent_i.setBackgroundResource(R.drawable.round_blue);
		}
		
		//Backend: Voters
		holder.list_analytic_voters.setText(Html.fromHtml(item.getVoters()));
				
		////////////////
		// flip frame //
		////////////////
		// A recycled cell may still show its voters side, so each bind starts on the front.
		holder.list_analytic_flipper.setDisplayedChild(0);
		if (intValue > 50){
			
			//onclick listener
			//this anonymous listener allows the pass of value from view holder object
			holder.list_analytic_flipper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener captures this row's holder, so each cell flips its own flipper.
					// For votes of 50 or less the listener is removed, so a recycled cell stops
					// flipping.
					flipViewFlipper(holder.list_analytic_flipper);
				}
			});
		}
		else{
			//turn off listener
			holder.list_analytic_flipper.setOnClickListener(null);
		}
		
		//setting custom tag for convertView
		convertView.setTag(holder);
		
		// Return the view
		return convertView;
	}

	// ****************************************************************************
	// Flipping frame
	// ****************************************************************************
	
	private void flipViewFlipper(ViewFlipper flipper){
		
		//If displayed child is the first one, flip to the second one
		if (flipper.getDisplayedChild() == 0){
			// Child 0 is the front face. Any displayed index other than 0 or 1 leaves the flipper
			// unchanged.
			AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
		
		//If displayed child is the second, flip to the first one
		else if (flipper.getDisplayedChild() == 1){
			// Flipping back uses the opposite direction, so the turn mirrors the first one.
			AnimationFactory.flipTransition(flipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
	
		}
	}

	// ****************************************************************************
	// View Holder
	// ****************************************************************************
	
	private class ViewHolder{
		private TextView list_analytic_percent;
		private NetworkImageView networkImageView;
		private TextView list_analytic_percent_i;
		private TextView list_analytic_voters;
		private TextView list_analytic_genders;
		private ViewFlipper list_analytic_flipper;
		private RelativeLayout listVotersRelativeLayout;
		
	}
}
