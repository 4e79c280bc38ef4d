/*
 * Static helpers for image input and output. They open and decode bitmaps from asset Uris or from
 * content and file Uris, downsample large images, and turn photos upright by their EXIF
 * orientation. They also save results as PNG files in the public camera folder, where the media
 * scanner indexes them. Loading first reads only an image's bounds to pick a power-of-two sample
 * factor, then reopens the stream for the real decode, because the bounds pass closes the first
 * stream. Checked exceptions from the loaders escape undeclared through rethrow.
 */
package com.raldeza.fruitface;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ImageUtils {
	/**
	 * Returns a bitmap for uri, downsampled by at least scale (where 0 counts as 1). When minSize
	 * is not 0, it downsamples further so the longer side is at most minSize. Asset Uris are
	 * handed to loadAssetBitmap with the same arguments.
	 */
	public static Bitmap loadBitmap(Uri uri, Context context, int scale, int minSize) {
		try {
			try {
				// Any failure in the asset branch, including a Uri with no scheme, is caught and
				// printed, and loading falls through to the content resolver.
				if(uri.getScheme().equals("asset")){
					String schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
					String assetName = schemeSpecificPart.substring(2, schemeSpecificPart.length());
					
					return ImageUtils.loadAssetBitmap(assetName, context.getAssets(), scale, minSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			ContentResolver resolver = context.getContentResolver();
			InputStream in = null;
			try {
				in = resolver.openInputStream(uri);
			} catch(FileNotFoundException fileNotFoundException) {
				// If the resolver cannot open the Uri, retries it as a file Uri built from its
				// path. This rebuilt uri is also the one reopened and read for EXIF below.
				uri = Uri.parse("file://" + uri.getPath());
				in = resolver.openInputStream(uri);
			}
				
			if(scale == 0)
				scale = 1;
				
			if(minSize != 0) {
				// The bounds pass closes the stream, so it is reopened before decoding. The larger
				// of the caller's scale and the computed factor wins; for example, scale 1 and
				// factor 4 give 4.
				int sampleSize = ImageUtils.computeSampleSize(in, minSize);
				in = resolver.openInputStream(uri);
				scale = Math.max(scale, sampleSize);
			}
			System.out.printf("Loading image: \"%s\" with subsampling factor: %d\n", uri.getPath(), scale);
			Bitmap bitmap;
			try {
				bitmap = ImageUtils.decodeSampled(in, scale);
				
				try {
					// EXIF is read from the Uri's path as a local file. If that fails, the bitmap
					// is returned as decoded, without rotation.
					ExifInterface exif = new ExifInterface(uri.getPath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
					Log.d("Global", "Orientation "+ orientation);
					double rotateAngle = 0;
					// Only the three plain rotations are handled. Mirrored orientations and the
					// default 1 leave rotateAngle at 0, so no rotation is done.
					switch(orientation) {
						case 6:
							rotateAngle = Math.PI*3/2;
							break;
						case 3:
							rotateAngle = Math.PI;
							break;
						case 8:
							rotateAngle = Math.PI/2;
							break;
					}
					if (rotateAngle != 0) {
						bitmap = FaceBlender.rotateBitmap(bitmap,  rotateAngle);
					}
					
				} catch (Exception e) {
					//This doesn't have to happen and if it does, we don't need the exif data
					Log.i("Global","Error while trying to read exif data, that is ok");

				}

			} catch(java.io.IOException e){
				// Rewraps decode failures with the path in the message. The original exception is
				// not attached as the cause.
				throw new IOException("Cannot open file " + uri.getPath());
			} catch(OutOfMemoryError e) {
				throw new OutOfMemoryError("Heap depleted while trying to load file " + uri.getPath());
			}
			return bitmap;
		} catch (Throwable throwable) {
			// Lets checked exceptions such as IOException leave this method even though its
			// signature declares none.
			throw rethrow(throwable);
		}
	}
	
	
	/**
	 * Decodes the stream at 1/scale of each side into a mutable RGB_565 bitmap, which has no alpha
	 * channel. The stream is always closed, even when decoding throws. The decoder may round scale
	 * down to a power of two, and a stream it cannot decode yields null.
	 */
	@SuppressLint("NewApi")
	public static Bitmap decodeSampled(InputStream in, int scale) throws IOException{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inMutable = true;
		options.inSampleSize = scale;
		Bitmap b;
		try {
			b = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		return b;
	}
	

	/**
	 * Loads an asset by name. The bounds pass picks the factor only when scale is 0 and minSize is
	 * not 0; a non-zero scale is used as given and minSize is ignored.
	 */
	public static Bitmap loadAssetBitmap(String assetName, AssetManager manager, int scale, int minSize) throws IOException {
		InputStream inputStream = manager.open(assetName);
		// This unbraced if governs only the inner if/else, so the log and the decode below run in
		// every case.
		if(scale == 0)
			if(minSize != 0) {
				int sampleSize = ImageUtils.computeSampleSize(inputStream, minSize);
				inputStream = manager.open(assetName);
				scale = sampleSize;
			} else {
				scale = 1;
			}
			
		Log.d("Global","Loading asset image: " + assetName + " with scale: " + scale);
		Bitmap b;
		try {
			b = decodeSampled(inputStream, scale);
		} catch(IOException e) {
			throw new IOException("Cannot open assets file " + assetName);
		} catch(OutOfMemoryError e) {
			throw new OutOfMemoryError("Heap depleted while trying to load assets file " + assetName);
		}
		return b;
	}
	
	
	/**
	 * Wraps createOutputFile's absolute path in a file Uri. This only names the file and makes
	 * sure the camera folder exists; nothing is written yet.
	 */
	public static Uri createOutputUri(int targetMediaType) throws IOException {
		return Uri.parse("file://" + createOutputFile(targetMediaType).getAbsolutePath());
	}
	
	
	/**
	 * Writes the bitmap as a PNG to savedFile's path, or to a new timestamped camera file when
	 * savedFile is null. It then asks the media scanner to index the file and returns the Uri it
	 * wrote to.
	 */
	public static Uri saveBitmap(Bitmap mergedBitmap, Uri savedFile, Context ctx) throws IOException {
		if(savedFile == null) {
			savedFile = ImageUtils.createOutputUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		}
		FileOutputStream fileOutputStream = null;
		File destinationFile;
		try {
			destinationFile = new File(savedFile.getPath());
			System.out.printf("Writing file: %s\n", savedFile.getPath());
			fileOutputStream=new FileOutputStream(destinationFile);
			// Compress into png format
			mergedBitmap.compress(CompressFormat.PNG, 90, fileOutputStream);
			Log.d("Global", "Saving bitmap with uri" + savedFile.getPath());
			
			// The scan runs asynchronously and its completion callback is empty, so this method
			// returns before indexing ends.
			MediaScannerConnection.scanFile(ctx, new String[] { destinationFile.toString() }, null, new OnScanCompletedListener() {
			    public void onScanCompleted(String path, Uri uri) {

			    }
			  });
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one while opening the stream, is rethrown as IOException with
			// the cause attached.
			throw new IOException("Cannot write file " + savedFile.getPath(), e);
		} finally{
			try {
				// If the stream never opened, the access throws and the empty catch swallows it,
				// so cleanup never hides the exception from the try block.
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (Throwable e) {}
		}
		Log.d("Global" ,"Saved file with the uri: " + savedFile.toString());
		return savedFile;
	}
	
	
	/**
	 * True when the app's ApplicationInfo flags include FLAG_DEBUGGABLE.
	 */
	public static boolean isDebuggable(Context context) {
		return 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE );
	}
	

	/**
	 * Opens a stream for uri the way loadBitmap does: asset Uris go through the AssetManager, and
	 * others go through the resolver with a file-Uri retry. The caller must close the stream.
	 */
	public static InputStream openInputStream(Uri uri, Context context) throws FileNotFoundException{
		try{
			if(uri.getScheme().equals("asset")){
				String schemeSpecificPart = uri.getEncodedSchemeSpecificPart();
				String assetName = schemeSpecificPart.substring(2, schemeSpecificPart.length());
				
				return ImageUtils.openAssetStream(assetName, context.getAssets());
			}
		} catch(Exception e) {}
		
		ContentResolver resolver = context.getContentResolver();
		InputStream in;
		try {
			in = resolver.openInputStream(uri);
		} catch(FileNotFoundException fileNotFoundException) {
			in = resolver.openInputStream(Uri.parse("file://" + uri.getPath()));
		}
		return in;
	}
	
	
	public static InputStream openAssetStream(String assetName, AssetManager manager) throws IOException {
		InputStream inputStream = manager.open(assetName);
		return inputStream;
		
	}
	
	/**
	 * Copies a typed array resource into a new list, one getString result per index, and recycles
	 * the TypedArray once it has been read.
	 */
	public static List<String> readStringArray(Context context, int arrayId) {
		TypedArray typedArray = context.getResources().obtainTypedArray(arrayId);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < typedArray.length(); i++) {
		   list.add(typedArray.getString(i));
		}
		typedArray.recycle();
		return list;
	}
	
	public static boolean randomBoolean() {
		// nextInt(2) gives 0 or 1 with equal odds, so this returns true about half the time. A new
		// Random is created on every call.
		return new Random().nextInt(2) == 1;
	}
	
	public static boolean isReleaseBuild(Context context) {
		return !isDebuggable(context);
	}
	
	
	/**
	 * Reads only the image bounds and returns the smallest power of two that brings the longer
	 * side to at most minSize, or 1 when both sides already fit. It closes the stream, so callers
	 * must reopen it before decoding. If the bounds cannot be read, both sides are -1 and the
	 * result is 1.
	 */
	public static int computeSampleSize(InputStream in, int minSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		Log.d("Global","Bitmap real dims: "+ options.outWidth + " x " + options.outHeight);
		int sampleSize = 1;
		if(options.outHeight > minSize || options.outWidth > minSize) {
			// multiplier is log2 of the longer side divided by minSize. For 2448 x 3264 with
			// minSize 600 it is about log2(5.44) ≈ 2.44; ceil gives 3, so the factor is 8 and 3264
			// shrinks to 408.
			double multiplier = Math.log((double)minSize / (double)Math.max(options.outHeight, options.outWidth))/Math.log((double)0.5);
			double factor = Math.pow(2, (int) Math.ceil(multiplier));
			sampleSize = (int)factor;
		}
		in.close();
		return sampleSize;
	}
	
	/**
	 * Points at DCIM/Camera on shared external storage; the folder may not exist yet.
	 */
	public static File getCameraDirectory() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}
	
	
	/**
	 * Returns a PNG file in the camera folder, not yet created, named with the current time to the
	 * second, and creates the folder if needed. Only the image media type is accepted; any other
	 * type throws IOException.
	 */
	public static File createOutputFile(int targetMediaType) throws IOException {
		System.out.println("Entered saving");
		File mediaStorageDir = ImageUtils.getCameraDirectory();
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				throw new IOException("Failed to create directory");
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		
		File mediaFile;
		// Two calls within the same second produce the same name, so the later save writes over
		// the earlier file.
		if (targetMediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "FRUITFACE_IMG_" + timeStamp + ".png");
		
		} else {
			throw new IOException("Media type other than image not supported yet");
		}
		return mediaFile;
	}
	
	
	/**
	 * Returns {width, height} of the image at uri, read from its bounds alone. The pair is swapped
	 * when the EXIF orientation is 6 or 8, so it matches the upright bitmap that loadBitmap
	 * produces. Unlike loadBitmap, there is no asset or file-Uri fallback: the Uri must open
	 * through the resolver.
	 */
	public static int[] getImageDimensions(Uri uri, Context context) {
		try {
			boolean swapDimensions = false; 
			ContentResolver resolver = context.getContentResolver();
			InputStream in;
			in = resolver.openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			try {
				
				ExifInterface exif = new ExifInterface(uri.getPath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
				Log.d("Global", "Orientation "+ orientation);
				switch(orientation) {
					case 6:
						swapDimensions = true;
						break;
					case 8:
						swapDimensions = true;
						break;
				}
			} catch (Exception e) {
				//This doesn't have to happen and if it does, we don't need the exif data
				Log.i("Global","Error while trying to read exif data, that is ok");
				swapDimensions = false;
			}
			int[] dimensions = new int[2];
			// For example, a stored 4000 x 3000 photo with orientation 6 comes back as {3000,
			// 4000}.
			if (swapDimensions) {
				dimensions[0] = options.outHeight;
				dimensions[1] = options.outWidth;
			} else {
				dimensions[1] = options.outHeight;
				dimensions[0] = options.outWidth;
			}
			in.close();
			return dimensions;
		} catch (Throwable throwable) {
			// Lets the resolver's FileNotFoundException and any IOException from close escape
			// undeclared.
			throw rethrow(throwable);
		}
	}
	
	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so it checks nothing at runtime. The RuntimeException return
		// type lets callers write throw rethrow(t), so the compiler treats that path as ending
		// there.
		throw (T) thrown;
	}

	public static String flurryApiKey = "4G7EXMGU9ZPT4GHW4QF6";
}
