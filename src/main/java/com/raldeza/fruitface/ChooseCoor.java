/*
 * Lets the user place left-eye, right-eye and mouth markers on a picture whose Uri arrives in the
 * USER_PICTURE_URI extra. onCreate loads the bitmap, shows it, and hands touch, drag, pre-draw and
 * Done handling to separate listener objects, each given this activity. fitImageToLayout sizes the
 * image view to the layout while keeping the bitmap's aspect ratio. detectFaces then places the
 * markers from the first face Android's FaceDetector finds, or from fixed fractions of the bitmap.
 * Both methods read measured view sizes, so they only give useful results after layout has run.
 */
package com.raldeza.fruitface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;

/**
 * Activity for user to adjust coordinates as per the bitmap.
 */
public class ChooseCoor extends Activity {

	/**
	 * UI components
	 */
	ImageView targetImage;
	ImageButton doneButton;
	ImageView leftEye;
	ImageView rightEye;
	ImageView mouth;

	int lastMeasuredWidth = 0;

	Bitmap bitmap;
	int imageWidth;
	private int imageHeight;

	int[] coordinates = new int[2];

	Uri pictureUri;

	/**
	 * Places the image to the middle of screen with aspect ratio kept.
	 */
	final void fitImageToLayout() {

		/* Dimension calculation logic */
		android.widget.RelativeLayout mainDisplay = (android.widget.RelativeLayout) findViewById(R.id.draggingLayout);
		android.widget.RelativeLayout.LayoutParams mainDims = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		Log.d("ChooseCoor",
				"Parent dims: " + mainDisplay.getWidth() + " "
						+ mainDisplay.getHeight());

		// Starts from the layout's full measured height and derives the width from the bitmap's
		// aspect ratio; a 1000x1200 layout with a 600x400 bitmap gives width 1800. Before
		// measuring, these sizes are 0 and the image gets no size.
		mainDims.height = mainDisplay.getMeasuredHeight();
		mainDims.width = (int) (mainDims.height * ((double) bitmap.getWidth())
				/ bitmap.getHeight());

		// Too wide, so the width is clamped to the layout and the height is derived instead; the
		// example becomes 1000x666, still 3:2.
		if (mainDims.width > mainDisplay.getMeasuredWidth()) {
			mainDims.width = mainDisplay.getMeasuredWidth();
			mainDims.height = (int) (mainDims.width * ((double) bitmap
					.getHeight()) / bitmap.getWidth());
		}

		// FIT_XY stretches the bitmap to exactly these params, which avoids distortion only
		// because the params already match the bitmap's ratio.
		targetImage.setScaleType(ImageView.ScaleType.FIT_XY);
		targetImage.setLayoutParams(mainDims);
		targetImage.requestLayout();
	}

	/**
	 * It assigns the algorithm-found eye coordinates to eyes, and extracts
	 * where the mouth would be according to that eye locations
	 */
	public void detectFaces() {

		// Room for one face, matching the maximum of 1 given to the detector below.
		FaceDetector.Face[] faces = new FaceDetector.Face[1];
		int faceCount;
		PointF mp = new PointF();
		int[] mouthPoint;
		int[] eyesDataX;
		int[] eyesDataY;

		// If the detector cannot be built or findFaces throws, the method returns and the markers
		// stay where they are.
		try {
			/* Face detection, and picking the eyes data */
			FaceDetector fd = new FaceDetector(this.bitmap.getWidth(),
					this.bitmap.getHeight(), 1);
			faceCount = fd.findFaces(this.bitmap, faces);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (faceCount > 0) {

			eyesDataX = new int[faceCount * 2];
			eyesDataY = new int[faceCount * 2];
			for (int i = 0; i < faceCount; ++i) {

				try {
					faces[i].getMidPoint(mp);
					float eyeDistance = faces[i].eyesDistance();
					// Eyes sit level with the midpoint, half the eye distance to each side:
					// midpoint (300,200) with distance 80 gives left (260,200) and right
					// (340,200).
					eyesDataX[i * 2] = (int) (mp.x - eyeDistance / 2);
					eyesDataY[i * 2] = (int) mp.y;
					eyesDataX[i * 2 + 1] = (int) (eyeDistance / 2 + mp.x);
					eyesDataY[i * 2 + 1] = (int) mp.y;

					Log.d("ChooseCoor",
							"setFace(): face " + i + ": confidence = "
									+ faces[i].confidence()
									+ ", eyes distance = "
									+ faces[i].eyesDistance()
									+ ", pose = (" + faces[i].pose(FaceDetector.Face.EULER_X)
									+ "," + faces[i].pose(FaceDetector.Face.EULER_Y)
									+ "," + faces[i].pose(FaceDetector.Face.EULER_Z)
									+ ")" + ", eyes midpoint = (" + mp.x
									+ "," + mp.y + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Without a face, the eyes default to 30% and 70% of the width at 30% of the height; a
			// 600x400 bitmap gives (180,120) and (420,120).
			eyesDataX = new int[2];
			eyesDataY = new int[2];
			eyesDataX[0] = (int) (bitmap.getWidth() * 0.3);
			eyesDataY[0] = (int) (bitmap.getHeight() * 0.3);
			eyesDataX[1] = (int) (bitmap.getWidth() * 0.7);
			eyesDataY[1] = eyesDataY[0];

		}

		/* Locating the found coordinates on the canvas */
		android.widget.RelativeLayout.LayoutParams sideParams = new android.widget.RelativeLayout.LayoutParams(
				150, 150);
		// Converts bitmap pixels to view pixels using widths alone; this also holds for heights
		// because fitImageToLayout keeps the ratio. An unmeasured image view gives 0, putting
		// every marker at -75,-75.
		double imageReductionRate = (double) this.targetImage
				.getMeasuredWidth() / this.bitmap.getWidth();

		// Subtracting half the 150x150 marker size centres the marker on the scaled point.
		sideParams.leftMargin = (int) (eyesDataX[0] * imageReductionRate)
				- sideParams.width / 2;
		sideParams.topMargin = (int) (eyesDataY[0] * imageReductionRate)
				- sideParams.height / 2;
		this.leftEye.setLayoutParams(sideParams);
		this.leftEye.requestLayout();

		// Each marker gets a new params object, because one object set on two views would be
		// shared and the next margin changes would move both.
		sideParams = new android.widget.RelativeLayout.LayoutParams(150,
				150);
		sideParams.leftMargin = (int) (eyesDataX[1] * imageReductionRate)
				- sideParams.width / 2;
		sideParams.topMargin = (int) (eyesDataY[1] * imageReductionRate)
				- sideParams.height / 2;
		this.rightEye.setLayoutParams(sideParams);
		this.rightEye.requestLayout();

		/* Calculating the angle in order to find mouth coordinates */
		double angle = (Math.atan2((eyesDataY[1] - eyesDataY[0]),
				(eyesDataX[0] - eyesDataX[1])) - Math.PI);
		// The angle is turned so that sin and cos below step perpendicular to the eye line. For
		// level eyes with the left one first, atan2(0, negative) is PI, so the angle is 0, sin is
		// 0 and cos is 1, and the mouth falls straight below the centre, since screen y grows
		// downward.
		double[] eyeCenter = { (eyesDataX[0] + eyesDataX[1]) / 2.0,
				(eyesDataY[0] + eyesDataY[1]) / 2.0 };

		/*
		 * The distance from the eyes' center to the mouth is the eye distance
		 * scaled by 1.14.
		 */
		double distanceFromCenterToMouth = Math.sqrt(Math.pow(
				(eyesDataY[1] - eyesDataY[0]), 2)
				+ Math.pow((eyesDataX[1] - eyesDataX[0]), 2)) * 1.14;
		mouthPoint = new int[2];
		// Continuing the example, centre (300,200) and distance 80 * 1.14 = 91.2 give a mouth at
		// (300,291) in bitmap pixels, which is scaled below like the eyes.
		mouthPoint[0] = (int) (eyeCenter[0] + Math.sin(angle)
				* distanceFromCenterToMouth);
		mouthPoint[1] = (int) (eyeCenter[1] + Math.cos(angle)
				* distanceFromCenterToMouth);

		Log.d("ChooseCoor", "Left eye: " + eyesDataX[0] + " "
				+ eyesDataY[0] + " -- Right Eye: " + eyesDataX[1] + " "
				+ eyesDataY[1] + " -- Mouth: " + mouthPoint[0] + " "
				+ mouthPoint[1]);

		/* Calculation about mouth position */
		android.widget.RelativeLayout mainDisplay = (android.widget.RelativeLayout) findViewById(R.id.draggingLayout);
		Log.d("ChooseCoor", this.targetImage.getDrawable().getBounds()
				.toString());

		sideParams = new android.widget.RelativeLayout.LayoutParams(150,
				150);
		sideParams.leftMargin = (int) (mouthPoint[0] * imageReductionRate)
				- sideParams.width / 2;
		sideParams.topMargin = (int) (mouthPoint[1] * imageReductionRate)
				- sideParams.height / 2;
		this.mouth.setLayoutParams(sideParams);
		this.mouth.requestLayout();
	}

	/**
	 * Sets up the UI, loads the picture and connects the drag handling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_coor);

		/* Button objects */
		doneButton = (ImageButton) findViewById(R.id.adjustmentDone);

		/* UI token connections */
		targetImage = (ImageView) findViewById(R.id.ivTargetPic);
		targetImage.setTag("The Android Logo");

		/* Retriving given picture */
		pictureUri = (Uri) getIntent().getExtras()
				.get("USER_PICTURE_URI");

		try {
			// A failed load is only printed: bitmap stays null, the image stays empty, and the
			// activity carries on.
			bitmap = ImageUtils.loadBitmap(this.pictureUri, this, 0, 600);
			int[] imageDimensionArray = ImageUtils.getImageDimensions(
					this.pictureUri, this);
			this.imageWidth = imageDimensionArray[0];
			this.imageHeight = imageDimensionArray[1];

			this.targetImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* Connections */
		leftEye = (ImageView) findViewById(R.id.leftEye);
		rightEye = (ImageView) findViewById(R.id.rightEye);
		mouth = (ImageView) findViewById(R.id.mouth);

		// Each marker gets its own touch listener instance, while the enclosing layout, not the
		// markers, gets the drag listener.
		leftEye.setOnTouchListener(new DragStartTouchListener(this));
		rightEye.setOnTouchListener(new DragStartTouchListener(this));
		mouth.setOnTouchListener(new DragStartTouchListener(this));

		findViewById(R.id.draggingLayout).setOnDragListener(
				new CoordinateDragListener(this));
		this.targetImage.getViewTreeObserver().addOnPreDrawListener(
				new ChooseCoorPreDrawListener(this));

		doneButton.setOnClickListener(new CoordinateSubmitListener(this));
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

		// The session started here is ended in onStop, and the call after it is paired with the
		// matching b call there.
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
