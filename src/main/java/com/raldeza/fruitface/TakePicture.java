package com.raldeza.fruitface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;
import com.google.b.a.a.p;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Covers the deprecated android.hardware.Camera API used throughout.
 */
@SuppressWarnings("deprecation")
/**
 * 
 * Custom camera implementation which uses the Android Camera library.  Allows a user to take a picture, 
 * manipulate it, and then set it as a result value to the calling Activity
 *
 */

public class TakePicture extends Activity implements Camera.PictureCallback, Camera.ShutterCallback, SurfaceHolder.Callback{

	private static final String logTag = TakePicture.class.getSimpleName();
	
	Camera camera;
	ImageView cameraIcon, snapButton;
	SurfaceView preview;
	boolean previewActive;

	/**
	 * On the first resume surfaceCreated opens the camera; after a pause, which releases it,
	 * onResume must reopen it.
	 */
	int firstResume = 1; //indicates if we have resumed from a pause already
	int cameraId = 0;

    private int previewHeight = 0; //the camera's viewfinder's pixel height (no relation to the phone screen)
    private int previewWidth = 0; //the camera's viewfinder's pixel width (no relation to the phone screen)

    /**
     * Adusts the layout height and width after the preview height and width are known.
     */
    private void adjustPreviewLayout()
    {
        RelativeLayout mainLayout = (RelativeLayout) findViewById( R.id.rlTakePictureParent );
        RelativeLayout previewFrame = (RelativeLayout) findViewById( R.id.rlTakePicture );

        int mainLayoutWidth = mainLayout.getMeasuredWidth();
        int mainLayoutHeight = mainLayout.getMeasuredHeight();

        // Waits until the layout is measured and a preview size is known, and avoids division by
        // zero.
        if( ( mainLayoutWidth == 0 ) || ( mainLayoutHeight == 0 ) || ( previewHeight == 0 ) || ( previewWidth == 0 ) )
        {
            return;
        }// end if

        // The preview size is landscape but shown rotated 90 degrees, so width and height swap.
        // Example: layout 720 wide, preview 1280x720 gives height 720*1280/720 = 1280.
        int adjustedPreviewHeight = (int) ( ( (double) mainLayoutWidth * previewWidth ) / ( (double) previewHeight ) );
        int adjustedPreviewWidth = mainLayoutWidth;

        // If too tall, height is clamped and width scaled. Example: layout height 1100 gives width
        // 1100*720/1280 = 618.
        if( adjustedPreviewHeight > mainLayoutHeight )
        {
            adjustedPreviewHeight = mainLayoutHeight;
            adjustedPreviewWidth = (int) ( ( (double) adjustedPreviewHeight * previewHeight ) / ( (double) previewWidth ) );
        }

        LayoutParams reorientedParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
        reorientedParams.width = adjustedPreviewWidth;
        reorientedParams.height = adjustedPreviewHeight;

        Log.d( logTag, "Setting surfaceview's parent layout with dims: " + adjustedPreviewWidth + " "
                + adjustedPreviewHeight );

        previewFrame.setLayoutParams( reorientedParams );
        previewFrame.requestLayout();
    }// end adjustPreviewLayout()


	/**
	 * Destroy the camera resource
	 * 
	 * 
	 */
	private void releaseCamera() {
		Log.d( logTag, "Entered releaseCamera" );
		if(camera!=null){
			camera.release();
			camera = null;
		}
	}
	
	@SuppressLint("NewApi")
	/**
	 * Releases the running camera if the preview is active, switches to the other camera id
	 * and starts its preview
	 * 
	 */
	protected void startCamera(){
		Log.d( logTag, "Entered startCamera" );
		// Releases the old camera before another is opened; previewActive is false after a snap,
		// so nothing is stopped then.
		if ( previewActive){
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		
		// Toggles between ids 0 and 1 only.
		if( cameraId == 0 ){
			cameraId = 1;
		} else {
			cameraId = 0;
		}
		
		camera = Camera.open( cameraId );
		

		try {
			camera.setPreviewDisplay( preview.getHolder() );
			previewActive = true;
		} catch (IOException e){
			e.printStackTrace();
		}
		// surfaceChanged ignores its arguments and uses the camera field, so it can be called this
		// way to apply parameters and start the preview.
		surfaceChanged( null, 0, 0, 0 );
	}
	
	/**
	 * Save the Bitmap as a jpg locally
	 * 
	 * @param data
	 * @param whichCamera
	 * @throws IOException
	 */
	@SuppressLint("NewApi")
	public void saveJpeg(byte[] data, int whichCamera) throws IOException{
		
		//gotta have somewhere to put it
		Matrix matrix = new Matrix();
		
		//get information about the camera, this is used to determine if this is the front facing camera or not
		Camera.CameraInfo camInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(whichCamera, camInfo);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height, a quarter of the pixels. Example: 3264x2448 becomes
		// 1632x1224.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int orientW = bitmap.getWidth();
		int orientH = bitmap.getHeight();
		
		if(camInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT)
		{
			//checks if we are the front facing camera, flips the image if this is the case
			Matrix mirror = new Matrix();
    		// Mirrors x before the rotation below; the order changes the result.
    		mirror.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1});
    		matrix.postConcat(mirror);
		}
		// setDisplayOrientation rotates only the preview, not the JPEG, so the saved image is
		// rotated here to match.
		matrix.postRotate(90f);
		
		//get the rotated (and for the front facing camera, flipped) bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, orientW, orientH, matrix, true);
		

	    //whichever way the user took the picture, have the file saved
	    bitmap.recycle(); //get rid of original bitmap
	    // The caller must pass the output uri as the "uri" extra.
	    Uri userPictureUri = (Uri) getIntent().getExtras().get( "uri" );
	    ImageUtils.saveBitmap( rotatedBitmap, userPictureUri, getApplicationContext() );
	}
	


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle icicle) {
		Log.d( logTag, "Entered onCreate" );
		System.gc();
		super.onCreate(icicle);
		setContentView(R.layout.activity_take_picture);

		// startCamera flips cameraId before opening, so these are the opposite of what opens
		// first: id 1 with several cameras, id 0 with one.
		if ( Camera.getNumberOfCameras() > 1 ){
			cameraId = 0;
		} else {
			cameraId = 1;
		}
		
		cameraIcon = (ImageView)findViewById( R.id.ivCameraIcon );
		// With one camera there is nothing to switch to, so the switch icon is hidden.
		if( Camera.getNumberOfCameras() == 1 ){
			cameraIcon.setVisibility( View.INVISIBLE );
		} else {
			cameraIcon.setOnClickListener( new TakePictureClickListener( this ) );
		}
		
		preview = (SurfaceView)findViewById( R.id.svPreview );
		preview.getHolder().addCallback( this );
		// Push buffers are required for a camera preview surface on older Android versions.
		preview.getHolder().setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
		
		snapButton = (ImageView)findViewById( R.id.ivSnapPhoto );
	}

	@Override
	public void onDestroy() {
		Log.d( logTag, "Entered onDestroy" );
		super.onDestroy();
		releaseCamera();
		Log.d("CAMERA", "Destroy");
	}

	@Override
	public void onPause() {
		Log.d( logTag, "Entered onPause" );
		super.onPause();
		// The camera is released on pause so other apps can use it; onResume reopens it.
		camera.stopPreview();
		releaseCamera();
	}

	/**
	 * Picture was taken, call helper method to save it, then return the result to the calling activity
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera pictureCamera) {
		Log.d( logTag, "Entered onPictureTaken" );
		int resultCode = RESULT_OK;
		try {
			saveJpeg(data, cameraId);
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = RESULT_CANCELED;
		}

		// The result carries no data; the caller reads the file at the uri it passed in, and
		// only after RESULT_OK.
		camera.stopPreview();
		Intent result = new Intent();
		setResult( resultCode, result );
		finish();
		
		// finish() only schedules the close, so the logging below still runs.
		Map<String, String> map = new HashMap<String, String>();
		map.put( "Position Number", Integer.toString( cameraId ) );
		FlurryAgent.logEvent( "Camera Position", map );
		
		// Google Analytics
		ao tracker = ao.a(this);
		tracker.a("UA-00000000-0");
		p.a((Context) this).a(au.a("Position Number", "Camera Position", "" + cameraId, null).a());
	}

    @Override
    @SuppressLint( "NewApi" )
	protected void onResume() {
        super.onResume();
        
        AppEventsLogger.activateApp( this, getString( R.string.facebookapp_id ) );

        Log.d( logTag, "Entered onResume" );
        if( firstResume == 0 ){
            camera = Camera.open( cameraId );
            try{
                camera.setPreviewDisplay( preview.getHolder() );
            } catch( Exception e ){
                e.printStackTrace();
            }
            surfaceChanged( null, 0, 0, 0 );
        }
        firstResume = 0;
    }

	@Override
	public void onShutter() {
		Log.d( logTag, "Entered onShutter" );
	}
	
	/**
	 * Called when the user has clicked the camera button, call method to take a picture and freeze the screen
	 * 
	 * @param view
	 */
	public void onSnapClick(View view) {
		Log.d( logTag, "Entered onSnapClick" );
		// Shutter and JPEG callbacks both go to this activity; raw and postview data are not
		// requested.
		camera.takePicture(this, null, null, this);
		// Cleared because takePicture halts the preview.
		previewActive = false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession( this, ImageUtils.flurryApiKey );
		
		// Google Analytics
		p.a((Context) this).a( this );
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( this );
		
		// Google Analytics
		p.a((Context) this).b( this );
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d( logTag, "Entered Surface Changed" );
		
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		
		//set jpeg quality
		parameters.set("jpeg-quality", 70);
		
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The first size in the device's list is used; no size matching is done.
		Camera.Size size = sizes.get(0);
		
		previewHeight = size.height;
        previewWidth = size.width;
        // Resizes the preview frame to the chosen size before the preview starts.
        adjustPreviewLayout();
		
		//This should parallel the size of the previewlayout/surfaceview frame which we set
		parameters.setPreviewSize( size.width, size.height );
		
		//both of these are necessary to force the correct orientation in Portrait mode
		camera.setParameters( parameters );
		// Must follow setParameters and precede startPreview so the portrait preview starts
		// rotated.
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d( logTag, "Entered Surface Created" );
		// Opens the camera once a surface exists, since setPreviewDisplay needs the holder. A
		// surface made again after a pause keeps the camera onResume reopened: the id is turned
		// back first, so startCamera's toggle lands on the same one.
		if ( previewActive ){
			cameraId = ( cameraId == 0 ) ? 1 : 0;
		}
		this.startCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d( logTag, "Entered surfaceDestory" );

		this.releaseCamera();
	}
}
