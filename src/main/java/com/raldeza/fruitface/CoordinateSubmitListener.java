/*
 * Turns the three markers' on-screen positions into pixel coordinates in the full-size image and
 * returns them to the caller. Each marker's center is taken relative to the displayed image, then
 * scaled. The results go into six int extras, and the activity finishes with RESULT_OK.
 */
package com.raldeza.fruitface;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

class CoordinateSubmitListener implements View.OnClickListener{

	final ChooseCoor activity;
	
	CoordinateSubmitListener(ChooseCoor activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		Log.d("ChooseCoor", "Real width of the bitmap: "+activity.bitmap.getWidth());
		Log.d("ChooseCoor", "Width of iv: "+activity.targetImage.getWidth());
		// Source width divided by displayed width; the same ratio also scales Y. Example: an
		// imageWidth of 2000 shown 500 pixels wide gives 4.0.
		double scaleRatio = 1.0 * activity.imageWidth/activity.targetImage.getWidth();
		
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) activity.leftEye.getLayoutParams();
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) activity.rightEye.getLayoutParams();
		RelativeLayout.LayoutParams mouthParams = (RelativeLayout.LayoutParams) activity.mouth.getLayoutParams();

		int[] leftLoc = new int[2];
		int[] rightLoc = new int[2];
		int[] mouthLoc = new int[2];
		int[] imageLoc = new int[2];
		activity.leftEye.getLocationOnScreen(leftLoc);
		activity.rightEye.getLocationOnScreen(rightLoc);
		activity.mouth.getLocationOnScreen(mouthLoc);
		activity.targetImage.getLocationOnScreen(imageLoc);
		
		// Marker center relative to the image, then scaled. Example: a marker at screen x 300, the
		// image at 100 and a width of 40 give (200 + 20) * 4 = 880. The half width uses integer
		// division.
		int lX = (int) (((leftLoc[0] - imageLoc[0]) + leftParams.width / 2) * scaleRatio );
		int lY = (int) ((leftLoc[1] - imageLoc[1] + leftParams.height / 2) * scaleRatio );
		
		int rX = (int) (((rightLoc[0] - imageLoc[0]) + rightParams.width / 2) * scaleRatio );
		int rY = (int) ((rightLoc[1] - imageLoc[1] + rightParams.height / 2) * scaleRatio );
		
		int mX = (int) (((mouthLoc[0] - imageLoc[0]) + mouthParams.width / 2) * scaleRatio );
		int mY = (int) ((mouthLoc[1] - imageLoc[1] + mouthParams.height / 2) * scaleRatio );

		Intent result = new Intent();
		result.putExtra("leftX", lX);
		result.putExtra("leftY", lY);
		result.putExtra("rightX", rX);
		result.putExtra("rightY", rY);
		result.putExtra("mouthX", mX);
		result.putExtra("mouthY", mY);
		activity.setResult(Activity.RESULT_OK, result);
		activity.finish();
		return;
	}
	
	
}
