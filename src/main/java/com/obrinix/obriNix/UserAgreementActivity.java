package com.obrinix.obriNix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Shows the user agreement screen. Leaving it, whether by the back button or the system back key,
 * always goes through returnTo().
 */
public class UserAgreementActivity extends BaseActivity{

	// ****************************************************************************
	// When the activity is launched for the first time
	// ****************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This must run before setContentView(). Android rejects a window feature requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_agreement);
		
		//Setting up the heading title from BaseActivity
		setHeading("user agreement");
		
	}
	

	// ****************************************************************************
	// When there is a click
	// ****************************************************************************

	@Override
	public void onClick(View v) {
		
		// Only backButton is handled here. Clicks from any other view are ignored.
		int id = v.getId();
		
		if (id == R.id.backButton) {returnTo();}		
	}
	
	
	// ****************************************************************************
	// Return to the last activity
	// ****************************************************************************
	
	private void returnTo(){
		
		//Return to OthersActivity.class, clearing the activities on top of it
		Intent intent = new Intent(UserAgreementActivity.this, OthersActivity.class);
		// CLEAR_TOP finishes any activities above an existing OthersActivity in the task, so this
		// screen does not stay on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		//Push left pull in animation
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	@Override
	public void onBackPressed(){
		
		// The default back behaviour is replaced so the back key gets the same stack clearing and
		// slide animation as backButton.
		returnTo();
	}
}
