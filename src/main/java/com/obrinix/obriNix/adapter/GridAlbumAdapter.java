package com.obrinix.obriNix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.obrinix.obriNix.R;
import com.obrinix.obriNix.helper.CustomVolleyRequest;
import com.obrinix.obriNix.model.AlbumObject;

/**
 * Grid adapter for album images. Each cell shows a label or an approval icon depending on the
 * item's pending code.
 */
public class GridAlbumAdapter extends CommonAdapter<AlbumObject> {
	
	// ****************************************************************************
	// Declaring Variables
	// ****************************************************************************
	
	private Context context;
	private ImageLoader imageLoader;
	
	public GridAlbumAdapter(Context context){
		
		this.context = context;
		
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declaring View Holder
		ViewHolder holder;
		
		
		// Inflate a new view if there is none to recycle
		if (convertView==null) {
			
			//Declaring the class of LayoutInflater to inflate the layout
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Initialising a new viewholder
			holder = new ViewHolder();

			//Inflate the layout list_album
    		convertView = mInflater.inflate(R.layout.list_album, null);
    		
    		//Initialising the variables with their UI
			holder.listAlbumImage = (NetworkImageView) convertView.findViewById(R.id.list_album_image);
			holder.listAlbumApproval = (ImageView) convertView.findViewById(R.id.list_album_approval);
			holder.listAlbumLabel = (TextView) convertView.findViewById(R.id.list_album_label);
			holder.listAlbumTransparentBox = (ImageView) convertView.findViewById(R.id.list_album_transparent_box);

			
		}
		else {
			// Recycled views carry their holder in the tag, which is set at the end of every
			// getView call.
			holder = (ViewHolder) convertView.getTag();
		}
		
		//Getting AlbumObject
		AlbumObject item = getItem(position);
		
		//Holder.listAlbumImage - the image
		imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
		
		// profile_image_loader shows while loading and on error
		holder.listAlbumImage.setDefaultImageResId(R.drawable.profile_image_loader);
		holder.listAlbumImage.setErrorImageResId(R.drawable.profile_image_loader);
		
		// setImageUrl binds this URL to the view and drops the load of the item the view showed
		// before, which matters when the view is recycled for another item.
		holder.listAlbumImage.setImageUrl(item.getImage(), imageLoader);
		
		///////////////////
		// Approval item //
		///////////////////
		
		//Pending
		if (item.getPending().equals("1")){ 
			//set the background color and text
			holder.listAlbumLabel.setBackgroundColor(Color.parseColor("#802C5EC1"));
			// The label colour uses #AARRGGBB, so alpha 0x80 gives a half-transparent band. A
			// pending code other than "0", "1", "2" or "9" leaves the label and icon as they were.
			holder.listAlbumLabel.setText("pending");
			holder.listAlbumApproval.setImageResource(0);
			holder.listAlbumLabel.setVisibility(View.VISIBLE); // set label to be visible
			
		}
		
		//Profile
		else if (item.getPending().equals("0")){
			//set the background color and text
			holder.listAlbumLabel.setBackgroundColor(Color.parseColor("#80FE3576"));
			holder.listAlbumLabel.setText("profile");
			holder.listAlbumApproval.setImageResource(0);
			holder.listAlbumLabel.setVisibility(View.VISIBLE); // set label to be visible
		}
		
		//Approved
		else if (item.getPending().equals("2")){
			//set the icon
			holder.listAlbumApproval.setImageResource(R.drawable.approved);
			holder.listAlbumLabel.setVisibility(View.GONE); // set label invisible
			
		}
		
		//No icon and no label
		else if (item.getPending().equals("9")){
			// Resource 0 clears the approval icon, so a recycled cell does not keep the "approved"
			// image.
			holder.listAlbumApproval.setImageResource(0);
			holder.listAlbumLabel.setVisibility(View.GONE); // set label invisible
			
		}
		
		//setting custom tag for convertView
		convertView.setTag(holder);
		
		// Return the view
		return convertView;
	}
	
	// ****************************************************************************
	// View Holder
	// ****************************************************************************
	
	private class ViewHolder{
		private NetworkImageView listAlbumImage;
		private ImageView listAlbumApproval;
		private TextView listAlbumLabel;
		private ImageView listAlbumTransparentBox;
	}
}
