package com.raldeza.fruitface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;
import com.google.b.a.a.p;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Activity that is launched when the user decides to take a new picture or choose an existing one
 *
 */
public class TakeOrChoosePic extends Activity implements View.OnClickListener
{
	private static final String logTag = TakeOrChoosePic.class.getSimpleName();
	
	ImageButton cameraButton, chooseButton;
	ImageView checkImage;
	public int faceId; //index which specifies which face is being fruitified
	
	public Uri userPictureUri;


	/**
	 * Launches the custom camera activity
	 */
	private void launchCamera(){
		Intent intent = new Intent( this, TakePicture.class );
		// The camera is launched only if TakePicture resolves and an output file was created.
		if (intent.resolveActivity( getPackageManager() ) != null ){//use TakePicture if the hardware/software supports it
			File outputFile = null;
			try{
				//create a file in which to store the picture
				outputFile = ImageUtils.createOutputFile( MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE );
				// The capture result carries no data; this uri is the only reference to the saved
				// picture, and it is read back when code 2 returns.
				userPictureUri = Uri.fromFile( outputFile );
			} catch (IOException e){
				e.printStackTrace();
			}
			
			if(outputFile != null){
				//pass along the file path and start an activity to get result back
				intent.putExtra( "uri", userPictureUri );
				startActivityForResult( intent, 2 );
			}
		}
	}


	/**
	 * Processes the image the user captured from the camera or the image chosen from the gallery
	 */
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){
		// Cancelled or failed results do nothing, so the user stays on this page.
		if ( resultCode == RESULT_OK ){
			if ( requestCode == 2 ){
				FlurryAgent.logEvent( "Picture_Take" );
				
				// Google Analytics
				ao tracker = ao.a(this);
				tracker.a("UA-00000000-0");
				p.a((Context) this).a(au.a("Select Picture", "Picture Take", null, null).a());
			} else if ( requestCode == 1 ){
				// The picked image's file path is read from the MediaStore DATA column, so the
				// pick must return a MediaStore uri.
				Uri selectedImageUri = data.getData();
				String[] filepathColumn = { MediaStore.Images.Media.DATA };
				
				Cursor cursor  = getContentResolver().query( selectedImageUri, filepathColumn, null, null, null );
				cursor.moveToFirst();

				String filepath = cursor.getString( 0 );
				userPictureUri = Uri.parse( "file://" + filepath );
				
				cursor.close();
				
				FlurryAgent.logEvent( "Picture_Choose" );
				
				// Google Analytics
				ao tracker = ao.a(this);
				tracker.a("UA-00000000-0");
				p.a((Context) this).a(au.a("Select Picture", "Picture Choose", null, null).a());
			} else if ( requestCode == 3 ){
				//The image has been fruitified
				Intent intent = new Intent();
				// Forwards ChooseCoor's extras and adds the picture and face index for the caller.
				intent.putExtras( data.getExtras() );
				
				intent.putExtra( "USER_PICTURE_URI", userPictureUri );
				intent.putExtra( "faceId", faceId );
				
				setResult( RESULT_OK, intent );
				finish();
				return;
			}
			//Run the coordinate finder on the chosen or taken image
			Intent intent = new Intent( this, ChooseCoor.class );
			intent.putExtra( "USER_PICTURE_URI", userPictureUri );
			startActivityForResult( intent, 3 );
		}
		super.onActivityResult( requestCode, resultCode, data );
	}


	/**
	 * Method to capture click events on the page and handles them, launching an intent
	 * to take or choose a picture
	 */
	public void onClick(View v){
		
		switch(v.getId()){
		case R.id.ibCamera:
			this.launchCamera();
			break;
			
		case R.id.ibChoose:
			Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			startActivityForResult( intent, 1 );
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_or_choose);
		
		
		// The caller must pass extras; getInt yields 0 if "faceId" is absent.
		faceId = getIntent().getExtras().getInt("faceId");
		// A page rebuilt while the camera was in front gets back the uri the picture goes to.
		if (savedInstanceState != null) {
			userPictureUri = savedInstanceState.getParcelable("userPictureUri");
		}

		cameraButton = (ImageButton) findViewById(R.id.ibCamera);
		chooseButton = (ImageButton) findViewById(R.id.ibChoose);

		cameraButton.setOnClickListener(this);
		chooseButton.setOnClickListener(this);
		
		checkImage = (ImageView) findViewById(R.id.ivCheck);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("userPictureUri", userPictureUri);
	}

	/**
	 * Loads the picture containing the coordinates the user will click to resize or select objects.
	 */
	protected void onResume() {
		
		// Set here and cleared in onStop, so the drawable is held only while the page is visible.
		checkImage.setImageResource(R.drawable.coords);
		
		super.onResume();
		
		AppEventsLogger.activateApp(this, getString(R.string.facebookapp_id));
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession( this, ImageUtils.flurryApiKey );
		p.a((Context) this).a( this );
	}


	/**
	 * Removes the picture containing the coordinates
	 */
	protected void onStop() {
		// clears the image being displayed
		checkImage.setImageDrawable(null);

		super.onStop();
		FlurryAgent.onEndSession( this );
		
		p.a((Context) this).b( this );
	}
}
