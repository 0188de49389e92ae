package com.obrinix.obriNix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.helper.CustomVolleyRequest;
import com.obrinix.obriNix.model.GridAnalyticObject;

/**
 * Grid adapter that shows only the pie image of each GridAnalyticObject.
 */
public class GridPieAdapter extends CommonAdapter<GridAnalyticObject> {
	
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
	
	public GridPieAdapter(Context context){
		
		this.context = context;
		
	}	
	
	/**
	 * Reuses convertView when it is given. Only the image is rebound for each position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declaring View Holder
		ViewHolder holder;
		
		//Get screen width in pixel
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		
		// Image sizes relative to the screen width
		displayImageWidth = screenWidth / 2; //2 is for the number of columns
		displayImageHeight = displayImageWidth * 2; // height is twice the width
		topMargin = (displayImageHeight * 3) / 4; //3/4 of image height
		
		// Inflate a new view if there is none to recycle
		if (convertView==null) {
			
			//Declaring the class of LayoutInflater to inflate the layout
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Initialising a new viewholder
			holder = new ViewHolder();

			//Inflate the layout list_pie
    		convertView = mInflater.inflate(R.layout.list_pie, null);
    		
    		//Initialising the variables with their UI
			holder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.list_analytic_image);
						
		}
		else {
			// The holder was stored in the tag by an earlier call. Inflated views always get one
			// before they are returned.
			holder = (ViewHolder) convertView.getTag();
		}
		
		//Getting GridAnalyticObject
		GridAnalyticObject item = getItem(position);
		
		//Holder.networkImageView - the image
		imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
		
		// profile_image_loader shows while loading or on error
		holder.networkImageView.setDefaultImageResId(R.drawable.profile_image_loader);
		holder.networkImageView.setErrorImageResId(R.drawable.profile_image_loader);
		
		// setImageUrl ties the view to this item's URL and drops its earlier item's load, so a
		// recycled cell shows the new image.
		holder.networkImageView.setImageUrl(item.getImage(), imageLoader);
		
		//setting custom tag for convertView
		convertView.setTag(holder);
		
		// Return the view
		return convertView;
	}
	
	// ****************************************************************************
	// View Holder
	// ****************************************************************************
	
	private class ViewHolder{
		
		/**
		 * The layout list_pie must contain a view with the id list_analytic_image, or this field
		 * stays null.
		 */
		private NetworkImageView networkImageView;
		
	}
}
