package com.raldeza.fruitface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

/**
 * This activity is just used to add splash effect into the application
 */
public class SplashScreen extends Activity {

	protected static final String TAG = SplashScreen.class.getSimpleName();

	ImageView splashImage;
	
	/**
	 * Logs the request code of the returning activity and closes the splash, which has nothing
	 * left to show
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * 
	 * @return void
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are just passed on to super.
		Log.d(TAG, "onActivityResult: " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * Main UI
	 * 
	 * @return void
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		splashImage = (ImageView) findViewById(R.id.ivShowResult);

		
		//Call StartPage
		Intent intent = new Intent(SplashScreen.this, StartPage.class);
		// The splash stays below StartPage and gets onActivityResult with request code 4 when
		// StartPage finishes, and then finishes too.
		startActivityForResult(intent, 4);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Invoking of the required methods upon resuming of the application
	 */
	@Override
	public void onResume() {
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

		// Sessions opened here are closed in onStop, so each start is paired with one stop.
		FlurryAgent.onStartSession(this, ImageUtils.flurryApiKey);

		com.google.b.a.a.p.a((Context) this).a(this);
	}

	/**
	 * Ending of the third party functionalities upon ending of the application
	 */
	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
		com.google.b.a.a.p.a((Context) this).b(this);
	}
}
