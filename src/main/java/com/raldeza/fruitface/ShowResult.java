/*
 * Shows the composed image whose Uri arrives in the resultUri extra and lets the user share it or
 * start over. onClick sends the brand icons to shareTo, which launches one matching installed app
 * directly, and the generic icon to a system chooser. Each share or restart is logged through
 * Flurry and the ao and p calls. Both the Start Again button and the back key open StartPage and
 * finish this activity. In release builds, subject to a random draw, a full-screen Flurry ad is
 * fetched; the activity is its listener and accepts every ad, and the bitmap is recycled on
 * destroy.
 */
package com.raldeza.fruitface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;

import java.util.List;

/**
 * On this activity users are able to share/save the image of composed photo
 */
public class ShowResult extends Activity implements View.OnClickListener,
		FlurryAdListener {

	protected static final String TAG = ShowResult.class.getSimpleName();

	/**
	 * Class tokens
	 */
	ImageView resultImage;
	Uri resultUri;
	ImageButton startAgainButton;
	LinearLayout shareButtons;

	/**
	 * Share icon definitions
	 */
	ImageView facebookIcon;
	ImageView twitterIcon;
	ImageView instagramIcon;
	ImageView shareIcon;

	/**
	 * Layout definitions
	 */
	RelativeLayout topLayout;
	RelativeLayout middleLayout;

	/**
	 * Bitmap instances
	 */
	Bitmap resultBitmap;
	
	/**
	 * Ad token
	 */
	FrameLayout adContainer;
	String adSpaceName = "Fruitface ShowResult Page Interstitial";

	/**
	 * Directs the chosen photo to social/normal media
	 * 
	 * @param media
	 * @return void
	 */
	private void shareTo(String media) {

		// Builds one ACTION_SEND carrying the image Uri and the hashtag text, then asks the
		// package manager for every activity able to handle it.
		Intent share = new Intent(Intent.ACTION_SEND);

		if (media == "instagram" || media == "facebook") {
			share.setType("image/*");
		} else {
			share.setType("*/*");
		}
		share.putExtra(Intent.EXTRA_STREAM, resultUri);
		share.putExtra(Intent.EXTRA_TEXT, "#fruitface #applab");

		Log.d(TAG, "Sharing image: " + resultUri.toString());

		boolean found = false;

		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);

		for (ResolveInfo info : resInfo) {
			// Picks the first handler whose fully qualified activity class name contains the media
			// word, case-sensitively; for example, "twitter" matches any class name containing
			// that lowercase word anywhere.
			if (info.activityInfo.name.contains(media)) {

				ActivityInfo activity = info.activityInfo;

				// Skip the Messenger app when sharing to Facebook
				if (media == "facebook") {
					if (activity.applicationInfo.packageName
							.equals("com.facebook.orca")) {
						continue;
					}
				}

				found = true;

				// An explicit component sends the share straight to that app with no chooser; the
				// break below ensures only one app is launched and logged.
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);

				share.addCategory(Intent.CATEGORY_LAUNCHER);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				share.setComponent(name);
				startActivity(share);

				FlurryAgent.logEvent("Share_" + media);
				ao.a(this).a("UA-XXXXXXXX-X");
				com.google.b.a.a.p.a((Context) this).a(
						au.a("Share", media, null, null).a());
				break;
			}
		}

		// Reached when no name matched, or when every match was skipped.
		if (!found)
			Toast.makeText(this, media + " is not installed in your device.",
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles UI interactions
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bStartAgain:
			// finish only schedules the close, so the logging below still runs.
			startActivity(new Intent(this, StartPage.class));
			finish();

			FlurryAgent.logEvent("Pressed_Fruitface_Again_Button");
			ao.a(this).a("UA-XXXXXXXX-X");
			com.google.b.a.a.p.a((Context) this).a(
					au.a("Button", "Pressed_Fruitface_Again_Button",
							null, null).a());
			break;

		case R.id.ivFacebook:
			shareTo("facebook");
			break;

		case R.id.ivTwitter:
			shareTo("twitter");
			break;

		case R.id.ivInstagram:
			shareTo("instagram");
			break;

		case R.id.ivShare:
			// Unlike shareTo, any capable app may take this share, and the system chooser lets the
			// user pick one.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("*/*");
			share.putExtra(Intent.EXTRA_TEXT, "#fruitface #applab");
			share.putExtra(Intent.EXTRA_STREAM, resultUri);

			this.startActivity(Intent.createChooser(share, "Share Image"));

			FlurryAgent.logEvent("Share_Normal");
			ao.a(this).a("UA-XXXXXXXX-X");
			com.google.b.a.a.p.a((Context) this).a(
					au.a("Share", "Normal", null, null).a());

			break;
		}
	}

	/**
	 * Main UI instance
	 * 
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_show_result);

		/**
		 * Layout options
		 */
		topLayout = (RelativeLayout) findViewById(R.id.rlShowResultTop);
		middleLayout = (RelativeLayout) findViewById(R.id.rlShowResultMiddle);
		shareButtons = (LinearLayout) findViewById(R.id.llShareButtons);
		startAgainButton = (ImageButton) findViewById(R.id.bStartAgain);

		// bringToFront moves a view to the end of its parent's child list so it draws over earlier
		// siblings. Because the calls run in this order, later views end up on top wherever they
		// share a parent.
		topLayout.bringToFront();
		middleLayout.bringToFront();
		shareButtons.bringToFront();
		startAgainButton.bringToFront();

		/**
		 * Function connections
		 */
		resultImage = (ImageView) findViewById(R.id.ivShowResult);

		facebookIcon = (ImageView) findViewById(R.id.ivFacebook);
		twitterIcon = (ImageView) findViewById(R.id.ivTwitter);
		instagramIcon = (ImageView) findViewById(R.id.ivInstagram);
		shareIcon = (ImageView) findViewById(R.id.ivShare);

		/**
		 * Onclick definitions
		 */
		facebookIcon.setOnClickListener(this);
		twitterIcon.setOnClickListener(this);
		instagramIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		startAgainButton.setOnClickListener(this);

		/**
		 * Loading the bitmap for the activity.
		 */
		try {
			resultUri = (Uri) getIntent().getExtras().get(
					"resultUri");

			Log.d(TAG, "Loading the image in ShowResult: "
					+ resultUri.toString());

			// On any failure the user gets a toast and is sent to StartPage; finish does not stop
			// onCreate, so the code below still runs.
			resultBitmap = ImageUtils.loadBitmap(resultUri, getApplicationContext(), 0, 1200);
			resultImage.setImageBitmap(resultBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Error while loading image",
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, StartPage.class));
			finish();
		}

		// Expects a classFrom extra, and a missing one throws here. Any value other than
		// ImageAdapter gets the saved-to-gallery toast.
		if (!getIntent().getExtras().get("classFrom")
				.equals("ImageAdapter")) {
			Toast.makeText(this, "Image has been saved to gallery",
					Toast.LENGTH_SHORT).show();
		}

		// Preparation for ads
		adContainer = new FrameLayout(this);

		// Because && short-circuits, randomBoolean is only drawn in release builds, and an ad is
		// fetched only when none is ready yet.
		if (ImageUtils.isReleaseBuild(getApplicationContext()) && ImageUtils.randomBoolean()) {
			// Fetch the ad if it is not ready yet
			if (!FlurryAds.isAdReady(adSpaceName)) {
				FlurryAds.fetchAd(ShowResult.this, adSpaceName,
						adContainer, FlurryAdSize.FULLSCREEN);
			}
		}
	}

	/**
	 * On destroy, recycle the bitmap.
	 * 
	 * @return void
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "Finishing ShowResult");

		try {
			// Any failure here, such as a null bitmap after a failed load, is ignored so that
			// super.onDestroy still runs.
			resultBitmap.recycle();
		} catch (Exception e) {
		}

		System.gc();
		super.onDestroy();
	}

	/**
	 * Handles the back button manually and reverts to StartPage.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnEvent;

		// Back opens a fresh StartPage rather than the previous screen; returning true consumes
		// the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, StartPage.class));
			finish();

			returnEvent = true;
		} else {
			returnEvent = super.onKeyDown(keyCode, event);
		}

		return returnEvent;
	}

	/**
	 * Invoking of the required methods upon resuming of the application
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppEventsLogger.activateApp(this,
				getString(R.string.facebookapp_id));
	}

	/**
	 * Starting of the third party functionalities upon starting of the
	 * application
	 */
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, ImageUtils.flurryApiKey);
		
		// Registered on each start so that shouldDisplayAd and the callbacks below reach this
		// activity; the ad view is removed again in onStop.
		FlurryAds.setAdListener(this);

		com.google.b.a.a.p.a((Context) this).a(this);
	}

	/**
	 * Ending of the third party functionalities upon ending of the application
	 */
	@Override
	protected void onStop() {
		super.onStop();

		//Removing the ad views
		FlurryAds.removeAd(ShowResult.this, adSpaceName,
				adContainer);
		
		FlurryAgent.onEndSession(this);
		com.google.b.a.a.p.a((Context) this).b(this);
	}

	
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		// Allows every ad in every space and of every type; none of the callbacks below takes any
		// action.
		return true;
	}

	@Override
	public void spaceDidReceiveAd(String adSpace) {
		
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		
	}

	@Override
	public void onRendered(String adSpace) {
		
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		
	}

	@Override
	public void onRenderFailed(String adSpace) {
		
	}

	@Override
	public void onAdClicked(String adSpace) {
		
	}

	@Override
	public void onAdClosed(String adSpace) {
		
	}

	@Override
	public void onApplicationExit(String adSpace) {
		
	}

	@Override
	public void onAdOpened(String adSpace) {
		
	}

}
