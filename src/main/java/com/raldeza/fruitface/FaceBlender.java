package com.raldeza.fruitface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

/**
 * Turns a photo plus eye and mouth points into a 500x500 masked grayscale face. Call
 * setCoordinates, then buildFaceImage, then buildMouthMatrix.
 */
public final class FaceBlender {
	public Uri imageUri;
	public Uri maskUri;
	public double angle;
	private int[] leftEye = new int[2];
	private int[] rightEye = new int[2];
	private int[] mouthInput = new int[2];
	private int[] eyeMidpoint = new int[2];
	/**
	 * A mouth-eye distance above this many source pixels forces downscaling in decodeScaledImage.
	 */
	public double referenceSize = 600.0;
	public double[] center = new double[] { 0.0, 0.0 };
	public double[] mouth = new double[] { 0.0, 0.0 };
	Context context;
	private boolean coordsSet;

	private boolean finalized;
	public double mouthEyeDistance;
	/**
	 * Constructor of the FaceBlender class.
	 * 
	 * @param imageUri
	 *            Uri of an image from which the class will load a bitmap.
	 * @param maskUri
	 *            Uri of an image with a selected mask.
	 * @param context
	 *            The context of the caller (activity/application/whatever).
	 * 
	 */
	public FaceBlender(Uri imageUri, Uri maskUri, Context context) {
		this.imageUri = imageUri;
		this.maskUri = maskUri;
		this.context = context;
		this.coordsSet = false;
		this.finalized = false;
	}
	/**
	 * Limits a value to the channel range 0..255. For example, -4 becomes 0 and 300 becomes 255.
	 */
	public static int clampColor(int a){
		if(a < 0)
			return 0;
		if(a > 255)
			return 255;
		return a;
	}
	/**
	 * A static function that rotates a bitmap as specified.
	 *   
	 * @param input
	 *            Bitmap to be rotated.
	 * @param angle
	 *            The amount to be rotated in radians. 
	 * @return The rotated bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap input, double angle) {
		if (input == null) {
			return input;
		} else {
			Matrix matrix = new Matrix();
			// Matrix takes degrees, so the radians are converted and negated. For example, PI/2
			// becomes -90 degrees about the centre. A null input is returned as is, and the input
			// is not recycled here.
			matrix.setRotate((float) (-1.0 * angle * 180.0 / Math.PI),
					(float) (input.getWidth() / 2.0),
					(float) (input.getHeight() / 2.0));
			return Bitmap.createBitmap(input, 0, 0, input.getWidth(),
					input.getHeight(), matrix, true);
		}
	}
	/**
	 * A static function that crops the top part of a bitmap.
	 *   
	 * @param input
	 *            Bitmap to be cropped.
	 * @param value
	 *            The amount to be cropped.
	 * @return The cropped bitmap (original bitmap is recycled).
	 */
	public static Bitmap cropTop(Bitmap input, int value) {
		return cropCanvas(input,0, value, 0, 0);
	}
	/**
	 * A static function that crops a bitmap as specified.
	 *   
	 * @param input
	 *            Bitmap to be cropped.
	 * @param left
	 *            The amount to be cropped on the left.
	 * @param top
	 *            The amount to be cropped on the top.
	 * @param right
	 *            The amount to be cropped on the right.
	 * @param bottom
	 *            The amount to be cropped on the bottom.
	 * @return The cropped bitmap (original bitmap is recycled).
	 */
	public static Bitmap cropCanvas(Bitmap input, int left, int top, int right, int bottom) {
		// Negative amounts return the input untouched. Otherwise the input is always recycled and
		// the new width is width - left - right; for example, 400 with left 50 and right 30 gives
		// 320.
		if(left < 0 || right < 0 || top < 0 || bottom < 0){
			System.out.println("Error: cropCanvas: negative parameters are illegal");
			return input;
		}
		Bitmap result;
		    result = Bitmap.createBitmap(input, left, top, input.getWidth() - right - left,
			    input.getHeight() -  bottom - top);
			input.recycle();
			return result;

	}
	/**
	 * A function that scales the points that have been computed after an image
	 * is downscaled by a certain factor.
	 *   
	 * @param factor
	 *            The factor that the image is scaled with.
	 */
	private void scaleCoordinates(double factor) {
		// Divides the derived points so they match a bitmap loaded with this sample factor. For
		// example, a factor of 2 halves mouth, center and mouthEyeDistance.
		for (int x = 0; x < 2; x++) {
			this.mouth[x] /= factor;
			this.center[x] /= factor;
		}
		this.mouthEyeDistance /= factor;
	}
	/**
	 * A type of image rotation where we consider the height and width
	 *  of the image only.
	 *   
	 * @param point
	 *            The point to rotate inside the bitmap.
	 * @param angle
	 *            The angle to be rotated by.
	 * @param height
	 *            The height of the bitmap.
	 * @param width
	 *            The width of the bitmap.
	 * @return The point after rotation.
	 */
	static public double[] rotatePoint(double[] point, double angle, double height,
			double width) {
		// Maps a point into the frame of a bitmap rotated by angle, using one formula per
		// quadrant. Angle 0 returns the point unchanged. Angles above 2 PI match no branch and
		// give (0, 0).
		double nPoint[] = { 0.0, 0.0 };
		double xx = point[0];
		double yy = point[1];
		while (angle < 0) {
			angle += 2.0 * Math.PI;
		}
		if (angle < Math.PI / 2 && angle >= 0.0) {
			nPoint[0] = xx * Math.cos(angle) + yy * Math.sin(angle);
			nPoint[1] = yy * Math.cos(angle) + (height - xx) * Math.sin(angle);
		} else if (angle < Math.PI && angle >= Math.PI / 2) {
			nPoint[0] = -1.0 * (height - xx) * Math.cos(angle) + yy
					* Math.sin(angle);
			nPoint[1] = -1.0 * (width - yy) * Math.cos(angle) + (height - xx)
					* Math.sin(angle);
		} else if (angle < 3 * Math.PI / 2 && angle >= Math.PI) {
			nPoint[0] = -1.0 * xx * Math.cos(angle) - yy * Math.sin(angle);
			nPoint[1] = -1.0 * (width - yy) * Math.cos(angle) - (xx)
					* Math.sin(angle);
		} else if (angle <= 2 * Math.PI && angle >= 3 * Math.PI / 2) {
			nPoint[0] = xx * Math.cos(angle) - (width - yy) * Math.sin(angle);
			nPoint[1] = yy * Math.cos(angle) - xx * Math.sin(angle);
		}
		return nPoint;
	}

	/**
	 * A function that computes mean and the standard deviation
	 * of a single channeled image that's defined in the array values. 
	 * 
	 * In addition, during the computations, mask array is used as 
	 * weights of the respective pixels in the image.
	 * 
	 * @param values
	 *            The image array on which the function operates.
	 * @param mask   
	 *            The array of weights of each pixel during the operation.
	 * 
	 * @return An integer array with 2 indices. The first index contains the 
	 * mean of the image while the second one contains the standard deviation.
	 */
	public static int[] computeMeanAndDeviation(int[] values, int[] mask) {
		// Intensity is the largest of red, green and blue. For plain 0..255 values, red and green
		// read 0 and blue is the value itself. Weight is the mask's red channel over 255. All-zero
		// weights give 0 for both results.
		if (values.length != mask.length)
			throw new IllegalArgumentException(
					"Lol, image dimensions are not the same");
		double mean = 0.0, standardDev = 0.0, weight = 0.0, total = 0;
		for (int i = 0; i < values.length; i++) {
			int val = Color.red(mask[i]);
			
			int blue = Color.blue(values[i]);
			int green = Color.green(values[i]);
			
			int intensity = clampColor(Math.max(Math.max(Color.red(values[i]),
					green), blue));
			total += (intensity) * (1.0 * val / 255.0);
			weight += (1.0 * val / 255.0);
		}
		mean = total / weight;
		total = 0;
		weight = 0;
		
		// The deviation is taken around the clamped integer mean, not the exact mean.
		int newMean = clampColor((int) mean);
		
		for (int i = 0; i < values.length; i++) {
			int val = Color.red(mask[i]);
			int blue = Color.blue(values[i]);
			int green = Color.green(values[i]);
		
			int intensity = clampColor(Math.max(Math.max(Color.red(values[i]),
					green), blue));
			total += ((newMean - intensity) * (newMean - intensity))
					* (1.0 * val / 255.0);
			weight += (1.0 * val / 255.0);
		}
		standardDev = Math.sqrt(total / weight);

		int[] answer = new int[2];
		answer[0] = clampColor((int) mean);
		answer[1] = clampColor((int) standardDev);
		return answer;

	}
	/**
	 * A convenience function that calls cropCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap (original bitmap is recycled).
	 */
	public static Bitmap cropBottom(Bitmap input, int value) {
		return cropCanvas(input, 0, 0, 0, value);
	}
	/**
	 * A static function that grows the canvas of a bitmap as specified.
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param left
	 *            The amount to be added on the left.
	 * @param top
	 *            The amount to be added on the top.
	 * @param right
	 *            The amount to be added on the right.
	 * @param bottom
	 *            The amount to be added on the bottom.
	 * @return The adjusted bitmap.
	 */
	public static Bitmap growCanvas(Bitmap input, int left, int top, int right, int bottom){
		// The output is RGB_565 filled with black, so alpha is dropped. Unlike the crops, the
		// input is not recycled.
		if(left < 0 || right < 0 || top < 0 || bottom < 0){
			System.out.println("Error: growCanvas: negative parameters are illegal");
			return input;
		}
		Bitmap result;
		
		System.out.printf("ASDASDASD: %d %d\n", input.getWidth() + left + right, input.getHeight() + top + bottom);
		
		result = Bitmap.createBitmap(input.getWidth()
				+ left + right, input.getHeight() + top + bottom , Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(input, left, top, null);
		
		return result;

	}
	/**
	 * A convenience function that calls cropCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap (original bitmap is recycled).
	 */
	public static Bitmap cropLeft(Bitmap input, int value) {
		return cropCanvas(input, value, 0, 0, 0);
	}

	/**
	 * A static function that adjusts a bitmap as specified. A positive value
	 * grows the canvas on that side, any other value crops it.
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @return The adjusted bitmap.

	 */
	public static Bitmap adjustCanvas(Bitmap input, int left, int top, int right, int bottom){
		// Sides are handled left, top, right, bottom, and zero takes the crop branch. For example,
		// with width 400, min -50 and max 450, left grows to 450 and right then grows by 50 to
		// 500.
		if(left > 0)
			input = growLeft(input, Math.abs(left));
		else 
			input = cropLeft(input, Math.abs(left));
		
		if(top > 0)
			input = growTop(input, Math.abs(top));
		else 
			input = cropTop(input, Math.abs(top));
			
		
		if(right > 0)
			input = growRight(input, Math.abs(right));
		else 
			input = cropRight(input, Math.abs(right));
		
		if(bottom > 0)
			input = growBottom(input, Math.abs(bottom));
		else 
			input = cropBottom(input, Math.abs(bottom));
		
		return input;
	};
	/**
	 * A function that computes the angle and distance between mouth
	 * and eye midpoint of a face. These coordinates are later
	 * used to achieve the adjustments.
	 */
	private void computeCoordinates() {
		// angle points from the mouth to the eye midpoint, so an upright face gives about -PI/2.
		// mouthEyeDistance holds the mouth-to-midpoint distance.
		for (int i = 0; i < 2; i++) {
			this.mouth[i] = this.mouthInput[i];
			this.center[i] = this.eyeMidpoint[i];
		}
		this.angle = Math.atan2((this.center[1] - this.mouth[1]),
				(this.center[0] - this.mouth[0]));
		double squaredDistance = Math.pow(this.mouth[1] - this.center[1], 2)
				+ Math.pow(this.mouth[0] - this.center[0], 2);
		this.mouthEyeDistance = Math.sqrt(squaredDistance);
	}
	
	/**
	 * A convenience function that calls cropCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap (original bitmap is recycled).
	 */
	public static Bitmap cropRight(Bitmap input, int value) {
		return cropCanvas(input, 0, 0, value, 0);
	}

	/**
	 * A convenience function that calls growCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap.
	 */
	public static Bitmap growTop(Bitmap input, int value) {
		return growCanvas(input, 0, value, 0, 0);
	}
	/**
	 * A convenience function that calls growCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap.
	 */
	public static Bitmap growBottom(Bitmap input, int value) {
		return growCanvas(input, 0, 0, 0, value);
	}
	/**
	 * A convenience function that calls growCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap.
	 */
	public static Bitmap growLeft(Bitmap input, int value) {
		return growCanvas(input, value, 0, 0, 0);
	}

	/**
	 * A convenience function that calls growCanvas with default argument for a bitmap
	 *   
	 * @param input
	 *            Bitmap to be adjusted.
	 * @param value
	 *            The amount to be adjusted.
	 * @return The adjusted bitmap.
	 */
	public static Bitmap growRight(Bitmap input, int value) {
		return growCanvas(input, 0, 0, value, 0);
	}

	/**
	 * Function that applies the desired adjustments to a bitmap
	 *   
	 * @return The adjusted face bitmap.
	 */
	public Bitmap buildFaceImage() {
		// Each call restarts from the raw points because decodeScaledImage recomputes them.
		if (!this.coordsSet)
			throw new IllegalStateException(
					"The coordinates are not set.");
		Bitmap bitmap = decodeScaledImage();
		// Adding PI/2 makes an upright face rotate by 0.
		double angle = this.angle+Math.PI/2;
		Log.d("FaceBlender","angle: "+this.angle+" "+angle);
		// rotated mouth point
		Log.d("FaceBlender","mouth before rotation: "+this.mouth[0]+" "+this.mouth[1]);
		// The mouth must be rotated using the bitmap size from before the bitmap itself is
		// rotated.
		this.mouth = rotatePoint(this.mouth, angle, (double) bitmap.getHeight(),
				(double) bitmap.getWidth());
		Log.d("FaceBlender","mouth after rotation: "+this.mouth[0]+" "+this.mouth[1]);
	
		bitmap = rotateBitmap(bitmap, angle);
			bitmap = cropAroundFace(bitmap);
			// applyMask accepts only exactly 500x500.
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
			bitmap.recycle();
			bitmap = resizedBitmap;
			bitmap = applyMask(bitmap);

			// This flag unlocks buildMouthMatrix.
			this.finalized = true;

		return bitmap;
	}

	/**
	 * Crops or grows the bitmap to a box around the mouth whose size
	 * depends on the mouth-eye distance.
	 */
	public Bitmap cropAroundFace(Bitmap bitmap){
		
		int [] min = new int[2];
		int [] max = new int[2];
		
		
		// The box is 2.6 mouth-eye distances wide, from 1.7 above the mouth to 0.9 below. For
		// example, a distance of 100 with the mouth at (300,400) gives x 170..430 and y 230..490.
		min[0] = (int) (this.mouth[0]-1.3*this.mouthEyeDistance); 
		max[0] = (int) (this.mouth[0]+1.3*this.mouthEyeDistance); 
		min[1] = (int) (this.mouth[1]-1.7*this.mouthEyeDistance);
		max[1] = (int) (this.mouth[1]+0.9*this.mouthEyeDistance); 
		
		System.out.printf("Min: %d %d\n", min[0], min[1]);
		System.out.printf("Max: %d %d\n", max[0], max[1]);
		System.out.printf("Size: %d %d\n", bitmap.getWidth(), bitmap.getHeight());

		Bitmap result = adjustCanvas(bitmap, min[0]*-1, min[1]*-1, max[0]-bitmap.getWidth(), max[1]-bitmap.getHeight());
		
		// Callers must not use the passed bitmap after this call.
		bitmap.recycle();
		return result;
		
	
	}
	
	/**
	 * Builds the matrix that places a mouth image onto the given segment
	 * of a screen-scaled picture.
	 */
	public Matrix buildMouthMatrix(PointSegment ps, int screenWidth,
			int screenHeight, int originalWidth, int originalHeight){
		if (!this.coordsSet || !this.finalized)
			throw new IllegalStateException(
					"Final form is not achieved yet.");
		
		
		double scaleRatio = 1.0*screenWidth/originalWidth;
		
		Matrix imageMatrix = new Matrix();
		
		//factor of resizing a mouth image with respect to a face image
		double scaleFactor = (ps.length)*scaleRatio/(500-308);
		int [] finalMouth = {250, 326};
		System.out.printf("Final mouth coor: %d %d\n", finalMouth[0], finalMouth[1]);

		//Scales with respect to final positions of the mouth image
		imageMatrix.postScale((float)scaleFactor, (float)scaleFactor, finalMouth[0], finalMouth[1] );
		// Scaling and rotating about (250,326) keeps that point fixed, so the translate alone
		// moves it onto the segment end scaled to the screen.
		imageMatrix.postRotate((float) ((ps.angle +Math.PI/2)*180/Math.PI) ,  finalMouth[0],  finalMouth[1] );
		imageMatrix.postTranslate((int) (scaleRatio*ps.end[0]) -finalMouth[0],(int) (scaleRatio*ps.end[1])- finalMouth[1]);
		
		return imageMatrix;
	}
	/**
	 * Equalizes the histogram of the given intensities in place.
	 * 
	 * @param data
	 *            Intensities between 0 and 255.
	 */
	public void equalizeHistogram(int[] data) {
		int[] histogram = new int[256];
		int[] cumulative = new int[256];
		// Only the counting clamps, so data must already lie in 0..255 or the lookup index fails.
		for (int i : data)
			histogram[clampColor(i)]++;
		double datum = data.length;
		cumulative[0] = histogram[0];
		for (int i = 1; i < (int) 256; i++) {
			cumulative[i] = histogram[i] + cumulative[i - 1];
		}
		for (int i = 0; i < data.length; i++) {
			// Maps each value to (cumulative - 1) / (n - 1) * 255. A one-element array maps to 0.
			data[i] = clampColor((int) (Math.round(((double) cumulative[data[i]] - 1)
					/ (datum - 1) * ((double) 256 - 1))));
		}

	}


	/**
	 * Shifts the intensities towards a mean of 180 and rescales their spread
	 * around it.
	 */
	public void normalizeIntensities(int[] data, int mean, int std){
		final int rMean = 180;
		final int rStd = 80;
		// For example, mean 140 and std 60 give add 40 and mult 2.0, so 150 becomes 190 and then
		// 200. A std of 0 sends every value to 0 or 255.
		double mult = (rStd*1.5)/std;
		
		int add = rMean - mean;
		
		for (int i = 0; i < data.length; i++) {
			data[i] = clampColor(data[i]+add);
			
			data[i] = clampColor((int) ((data[i]-180)*mult + 180));
		}
		
	}
	/**
	 * A function that sets the coordinate fields fields of this class 
	 * so that the adjustments are computed with respect to these points.
	 */
	public void setCoordinates(int[] leftEye, int[] rightEye, int[] mouth) {
		// Values are copied into fields. The midpoint truncates, so eye x values of 101 and 104
		// give 102.
		if (leftEye.length != 2 || rightEye.length != 2 || mouth.length != 2)
			throw new IllegalArgumentException(
					"Invalid array size for setting coordinates.");
		for (int i = 0; i < 2; i++) {
			this.leftEye[i] = leftEye[i];
			this.rightEye[i] = rightEye[i];
			this.mouthInput[i] = mouth[i];
			this.eyeMidpoint[i] = (int) ((leftEye[i] + rightEye[i]) / 2.0);

		}
		this.coordsSet = true;
	}
	/**
	 * A function that decodes bitmap from image on storage and returns
	 * a properly scaled version of that bitmap.
	 * @return A scaled bitmap.
	 */
	public Bitmap decodeScaledImage() {
		Bitmap result;
		int dimension;
		// This must run first so the scale loop sees the current mouthEyeDistance.
		computeCoordinates();
		int[] dimensions = ImageUtils.getImageDimensions(this.imageUri, this.context);
		dimension = Math.max(dimensions[0], dimensions[1]);
		int scale = 1;
		// Scale doubles until both limits hold. For example, a 4000 px side gives 4000/1800 = 2.2,
		// which needs scale 4.
		while (this.mouthEyeDistance / this.referenceSize / scale > 1.0
				|| dimension / 1800.0 / scale > 1.0)
			scale *= 2;
		
		// Points are divided by the same factor passed to loadBitmap.
		scaleCoordinates(scale);
		result = ImageUtils.loadBitmap(this.imageUri,
				this.context, scale, 0);
		System.out.printf("Dimensions of the bitmap: %d %d\n", result.getWidth(), result.getHeight());
		/*! Aspect correction part starts here */
	
		double[] pointsX = { center[0] + mouthEyeDistance*0.7*Math.cos(angle),
				mouth[0] - mouthEyeDistance*0.9*Math.cos(angle) };
		
		double[] pointsY = { center[1] + mouthEyeDistance*0.7*Math.sin(angle),
				mouth[1] - mouthEyeDistance*0.9*Math.sin(angle) };
		
		int [] min = new int[2];
		int [] max = new int[2];
		
		min[0] = (int) center[0];
		max[0] = (int) center[0];
		min[1] = (int) center[1];
		max[1] = (int) center[1];
		
		// Half-width is 1.3 mouth-eye distances along the perpendicular to the mouth-eye axis.
		double halfWidthY = Math.abs(1.3*mouthEyeDistance*Math.cos(angle));
		double halfWidthX = Math.abs(1.3*mouthEyeDistance*Math.sin(angle));
		
		//finding the bounding box around the final face view
		for(int i= 0; i<2; i++){
			min[0] = (int) Math.min(min[0], pointsX[i]-halfWidthX); 
			min[1] = (int) Math.min(min[1], pointsY[i]-halfWidthY);
			max[0] = (int) Math.max(max[0], pointsX[i]+halfWidthX); 
			max[1] = (int) Math.max(max[1], pointsY[i]+halfWidthY);
		}
		
		System.out.printf("Min: %d %d\n", min[0], min[1]);
		System.out.printf("Max: %d %d\n", max[0], max[1]);
		
		
		// Shifts the points into the adjusted canvas using the same min as adjustCanvas.
		for(int i= 0; i<2; i++){
			this.center[i] -= min[i];
			this.mouth[i] -= min[i];
		}
		
		result = adjustCanvas(result, min[0]*-1, min[1]*-1, max[0]-result.getWidth(), max[1]-result.getHeight());

		
		/*! End of aspect correction part */

		return result;
	}
	/**
	 * A function that takes the mask of the image decoded on storage 
	 * and converts it into a bitmap with masks applied to it.
	 * 
	 * @param bitmap image to be changed.
	 * @return Masked grayscale bitmap (original bitmap is recycled unless it
	 *         is already ARGB_8888).
	 */
	@SuppressLint("NewApi")
	public Bitmap applyMask(Bitmap bitmap) {
		final int maskResX = 500;
		final int maskResY = 500;
		Bitmap resultBitmap;
		Bitmap maskBitmap = ImageUtils.loadBitmap(this.maskUri,
				this.context, 0, 0);

		if (maskBitmap.getHeight() != maskResY
				|| maskBitmap.getWidth() != maskResX)
			throw new IllegalArgumentException("The mask " + this.maskUri
					+ " has invalid size");
		if (bitmap.getHeight() != maskResY || bitmap.getWidth() != maskResX)
			throw new IllegalArgumentException(
					"The input bitmap has invalid size");
		int[] pixels = new int[maskResX * maskResY];
		// Both mask and face must be exactly 500x500 so that the pixel arrays line up.
		bitmap.getPixels(pixels, 0, maskResX, 0, 0, maskResX, maskResY);
		int[] result = this.toGrayscale(pixels);
		
		int[] maskPixels = new int[maskResX * maskResY];
		maskBitmap.getPixels(maskPixels, 0, maskResX, 0, 0, maskResX, maskResY);
		maskBitmap.recycle();
		
		// Order matters: equalize first, then measure the masked statistics, then normalize with
		// them.
		equalizeHistogram(result);
		
		int meanAndStd[] = computeMeanAndDeviation(result, maskPixels);
		
		Log.d("FaceBlender", "Old Average: " + meanAndStd[0] + " Std.dev: "
				+ meanAndStd[1]);

		normalizeIntensities(result, meanAndStd[0], meanAndStd[1]);
		
		if (ImageUtils.isDebuggable(context)) {
			meanAndStd = computeMeanAndDeviation(result, maskPixels);
			Log.d("FaceBlender", "New Average: " + meanAndStd[0] + " Std.dev: "
					+ meanAndStd[1]);
		}

		for (int i = 0; i < maskResX * maskResY; i++) {
			int factor = (Color.red(maskPixels[i])
					+ Color.blue(maskPixels[i]) + Color
						.green(maskPixels[i])) / 3;
			int intensity = result[i];
			// Alpha is (255 - intensity) * mask brightness / 255. For example, intensity 55 under
			// a white mask gives 200, and a black mask gives 0.
			result[i] = Color
					.argb(clampColor((int) ((255 - intensity) * (factor / 255.0))),
							result[i], result[i], result[i]);
		}
		// Other configs such as RGB_565 cannot hold alpha, so a new bitmap is made and the old one
		// recycled. A reused ARGB_8888 bitmap must be mutable for setPixels.
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			bitmap.recycle();
		} else {
			resultBitmap = bitmap;
		}
		
		resultBitmap.setHasAlpha(true);
		
		resultBitmap.setPixels(result, 0, maskResX, 0, 0, maskResX, maskResY);
		return resultBitmap;
	}

	/**
	 * Returns plain 0..255 intensities, not colour ints. For example, pure red 255 gives 76.
	 */
	public int[] toGrayscale(int[] input) {
		int[] output = new int[input.length];
		for (int i = 0; i < input.length; i++) {
			int ans = (int) (0.3 * Color.red(input[i]) + 0.59
					* Color.green(input[i]) + 0.11 * Color.blue(input[i]));
			output[i] = ans;
		}
		return output;
	}

}
