package com.raldeza.fruitface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;
import com.google.b.a.a.p;
import com.raldeza.fruitface.database.BitmapDao;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Activity which contains the picture pager and the two buttons (i.e. Start, Information) from which the user can select.
 *
 */

public class StartPage extends Activity implements View.OnClickListener, FlurryAdListener{
	ImageView startButton;
	ImageView infoButton;
	ViewPager viewPager;
	ImageAdapter pagerAdapter;
	FrameLayout adFrame;
	String adSpace = "Fruitface Start Page Interstital";
	private static final String logTag = StartPage.class.getSimpleName();

	/*
	 * Reaches out to the database and grab's the user's Fruitfied objects, removes the entries
	 * whose files no longer exist, then displays the remaining uris in the image adapter
	 */
	private void loadPictures(){
		// Reached from both onCreate and onResume, so on first launch the pager is built twice in
		// a row.
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new ImageAdapter(this);
		
		// Uris and ids are paired by index below, so both queries must return the same rows in the
		// same order.
		List<Uri> uriList = new BitmapDao(this).getBitmapUris();
		List<Integer> idList = new BitmapDao(this).getBitmapIds();
		for(int i = 0; i < uriList.size(); i++) {
			Uri uri = uriList.get(i);
			int id = idList.get(i);
			File file = new File(uri.getPath());

			// Only the database row is removed here; the pager list is re-queried below so it sees
			// just the surviving entries.
			if(!file.exists()) {
				(new BitmapDao(this)).deleteBitmap(id);
			}
		}

		List<Uri> pagerUris = new BitmapDao(this).getBitmapUris();
		Collections.reverse(pagerUris);
		// With no saved pictures, one bundled asset is shown so the pager never has an empty
		// adapter.
		if ( pagerUris.isEmpty() ){
			pagerUris.add(Uri.parse( "asset://start_picture.jpg" ) );
		}
		pagerAdapter.images = pagerUris;
		Log.d( logTag, "Number of fruitified objects: " + pagerUris.size() );
		for ( Uri pagerUri : pagerUris )
			Log.d( logTag, "Pager picture: " + pagerUri.getPath() );
		viewPager.setAdapter(pagerAdapter);
	}

	/*
	 * Handles capture of the back button to allow a user to exit the application
	 * @param keyCode - button pressed
	 * @param event - specifics on how a button press was called
	 * @return true or false on whether or not the event was consumed
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handled = false;
		
		// Back is always consumed; the activity only exits once the dialog is confirmed.
		if ( keyCode == KeyEvent.KEYCODE_BACK){
			confirmExit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	/*
	 * Initializes the activity when launched
	 * @param savedInstanceState
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_start_page);

		startButton = (ImageView)findViewById(R.id.ivStartButton); 
		infoButton = (ImageView)findViewById(R.id.ivInformationButton); 

		startButton.setOnClickListener(this); 
		infoButton.setOnClickListener(this); 
		
		loadPictures();
		
		adFrame = new FrameLayout(this);
		new com.b.a.a_2(this)
			.b(0L)
			.a(3L)
			.a(false)
			.a();
	}
	
	/**
	 * Displays a confirmation dialog to exit the application.  It uses the exit listener and exit listener cancel.
	 */
	protected void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Exit Fruitface?");
		builder.setPositiveButton("Yes", new StartPageExitListener(StartPage.this));
		builder.setNegativeButton("No", new StartPageCancelListener(StartPage.this));
		AlertDialog dialog = builder.show();
		// Looked up after show(), once the dialog has built its views.
		TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
	
	/**
	 * This method intercepts a click event for both the information and start buttons. It handles
	 * the click actions, sends a Flurry log event and, for the start button, closes the current activity.
	 */
	public void onClick(View v) 
	{
		switch( v.getId() ) {
		case R.id.ivStartButton:
			startActivity(new Intent(this, Blend.class));
			
			// An interstitial is prefetched only in release builds, only on a random share of
			// clicks, and only if none is already ready.
			if ( ImageUtils.isReleaseBuild( getApplicationContext() ) ){
				if ( ImageUtils.randomBoolean() ){
					if( !(FlurryAds.isAdReady(adSpace)) ){
						FlurryAds.fetchAd( this, adSpace, adFrame, FlurryAdSize.FULLSCREEN );
					}	
				}
			}
	       
			FlurryAgent.logEvent( "Clicked_Start_Button" );
			
			// Google Analytics
			ao tracker = ao.a(this);
			tracker.a("UA-00000000-0");
			p.a((Context) this).a(au.a("Button", "Start_Button", null, null).a()
					);
			// Start removes this page from the stack; the information button leaves it there, so
			// back from Information returns here.
			finish();
			break;
		case R.id.ivInformationButton:
			startActivity(new Intent(this, Information.class));
			FlurryAgent.logEvent( "Information_Button" );
			
			// Google Analytics
			tracker = ao.a(this);
			tracker.a("UA-00000000-0");
			p.a((Context) this).a(au.a("Button", "Information", null, null).a());
			break;
		}
	} 
	
	/**
	 * Updates the picture view when returning to this activity
	 */
	public void onResume() {
		super.onResume();
		// Reloads on every return so pictures saved or deleted elsewhere show up.
		loadPictures();
		AppEventsLogger.activateApp(this, getString(R.string.facebookapp_id));
	}
	
	/**
	 * Called when the activity starts to tell FlurryAgent and Google Analytics what Activity is running
	 */
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, ImageUtils.flurryApiKey);
		
		// Registered in onStart and paired with removeAd in onStop so the ad frame is cleared
		// whenever the page is hidden.
		FlurryAds.setAdListener(this);
		p.a((Context) this).a( this );
	}

	/**
	 * Called when the activity stops to tell FlurryAgent and Google Analytics what Activity is running
	 */
	protected void onStop()
	{
		super.onStop();
		FlurryAds.removeAd(this, adSpace, adFrame);
		FlurryAgent.onEndSession(this);
		p.a((Context) this).b( this );
	}
	
	
	
	@Override
	public void onAdClicked(String space) {
		
	}

	@Override
	public void onAdClosed(String space) {
		
	}

	@Override
	public void onAdOpened(String space) {
		
	}

	@Override
	public void onApplicationExit(String space) {
		
	}

	@Override
	public void onRenderFailed(String space) {
		Log.d(logTag, "onRenderFailed( " + adSpace + " )" );
		
	}

	@Override
	public void onRendered(String space) {
		Log.d(logTag, "onRendered( " + adSpace + " )" );
		
	}

	@Override
	public void onVideoCompleted(String space) {
		
	}

	@Override
	public boolean shouldDisplayAd(String space, FlurryAdType type) {
		// Every ad offered for any space and type is accepted.
		return true;
	}

	@Override
	public void spaceDidFailToReceiveAd(String space) {
		
	}

	@Override
	public void spaceDidReceiveAd(String space) {
		
	}
}
