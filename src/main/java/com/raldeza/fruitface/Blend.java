package com.raldeza.fruitface;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.b.a.a.ao;
import com.google.b.a.a.au;
import com.raldeza.billing.util.BillingException;
import com.raldeza.billing.util.BillingHelper;
import com.raldeza.billing.util.OnConsumeFinishedListener;
import com.raldeza.billing.util.OnInventoryFinishedListener;
import com.raldeza.billing.util.OnPurchaseFinishedListener;
import com.raldeza.fruitface.database.BitmapDao;
import com.raldeza.fruitface.database.SurfaceDao;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class Blend extends Activity implements PollfishClosedListener, PollfishSurveyCompletedListener, PollfishSurveyNotAvailableListener, PollfishSurveyReceivedListener{

	protected static final Uri stickerUri = Uri.parse("asset://sticker.png");
	
	public Uri resultUri;            // Uri of the saved result image
	
	List<FaceRecord>   fruits;       // List of all the fruit types and their face positions
	
	
	ImageView mainImage;             // The main image on the activity screen
	RelativeLayout faceContainer;    // The container for the positioned image-views
	HorizontalScrollView fruitScrollView;// The horizontal scroll view around the bar showing available fruits 
	LinearLayout fruitSliderLayout;  // A layout containing all the fruits

	Bitmap fruitBitmap;

	BillingHelper billingHelper;

	SurfaceDao fruitStore = null;
	Bitmap selectedLeftCap = null;
	Bitmap selectedRightCap = null;
	Bitmap unselectedLeftCap = null;
	Bitmap unselectedRightCap = null;
	boolean purchaseInProgress = false;
	boolean showStartPage = true;
	
	int selectedFruit = 0;    // ID of the selected fruit
	int laidOutFruit = -2;    // ID of the fruit the face buttons were last laid out for
	
	HashMap<Integer, ImageView> fruitImageViews = new HashMap<Integer, ImageView>();    // Fruit Image views with ids in the fruit list
	HashMap<Integer, TextView> fruitLabels = new HashMap<Integer, TextView>();          // Textviews of all fruits with ids in fruit list
	HashMap<Integer, LinearLayout> fruitItemLayouts = new HashMap<Integer, LinearLayout>(); // The item with text and image
    
	List<ImageView> faceViews = new ArrayList<ImageView>();               // a list of all the face views
	List<String> categoryKeys = new ArrayList<String>();                  // List of categories
	List<String> categoryNames = new ArrayList<String>();                 // The pretty category names
	List<Button> categoryButtons = new ArrayList<Button>();               //category buttons to select the type
	List<ImageView> leftCapViews = new ArrayList<ImageView>();            // cap views on the category button
	List<ImageView> rightCapViews = new ArrayList<ImageView>();           // cap views - other side of button
	Activity activity;   // Reference to this activity, used as the dialog context
	
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, FaceBlender> faceBlenders = new HashMap<Integer, FaceBlender>();  // Blender for all the faces currently on the main window
	HashMap<Integer, Bitmap> faceBitmaps = new HashMap<Integer, Bitmap>();
	int faceWidth;   // The width of the face ImageViews
	int laidOutFaceWidth;  // The face width the face buttons were last laid out for
	int faceHeight;  // The height of the face ImageViews
	
	
	List<ImageButton> faceButtons = new ArrayList<ImageButton>();   //actual faces are displayed in these imageviews
	
	ImageButton purchaseButton; // The button to purchase the fruits
	ImageButton doneButton; // The button to save the blended image and go to save page
	
	boolean surveyCompleted = false;
	boolean surveyNotAvailable = false;
	

    
    
    @Override
    public void onDestroy(){
        Log.d("Blend", "Finishing Blend");
    	super.onDestroy();
    	// The helper is released and set to null so that it is not used after destroy.
    	if(billingHelper != null) billingHelper.dispose();
    	billingHelper = null;
    }
    
    
    private void openStartPageIfNeeded(){
    	if(showStartPage){
    		Intent startIntent = new Intent(this, StartPage.class);
    		startActivity(startIntent);
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// The start page is reopened only while showStartPage is still true. Saving a result
	    	// sets it to false.
	    	openStartPageIfNeeded();
	    	finish();
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}

	
	// Listener called when an item is consumed
    OnConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(this);
    // PurchaseFinish Listener called when purchase is complete
    OnPurchaseFinishedListener purchaseHandler = new PurchaseFinishedListener(this);
    
    OnInventoryFinishedListener unlockOwnedListener = new BlendInventoryListener(this);              // Unlocks every owned fruit when the inventory is queried

    OnInventoryFinishedListener consumeOwnedListener = new InventoryQueryListener(this);               // Consumes every owned item when the inventory is queried
    
    
    
    // A dialog that lets the user choose how to unlock the selected fruit
	void showUnlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("How would you like to unlock this item?");
	    builder.setPositiveButton("Fill a Survey", new PurchaseChoiceListener(this));
	    builder.setNegativeButton("Pay $0.99", new InAppPurchaseListener(this));
	    
	    AlertDialog dialog = builder.show();
	    dialog.setCanceledOnTouchOutside(true);
	    TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
	    messageText.setGravity(Gravity.CENTER);
	}  

	
	
	



	
	/**
	 * Function called when save button is clicked - draw face onto the bitmap and start a new activity
	 */
	final void saveAndShowResult(){
		if(fruitBitmap == null) return;
		boolean anyFacesDrawn = false;
		// Faces are drawn into fruitBitmap itself. At least one face must succeed before anything
		// is saved.
		for(Integer k : faceBlenders.keySet()){
			if(drawFaceOntoFruit(k)) anyFacesDrawn = true;
		}
		if(!anyFacesDrawn){
			Toast toast = Toast.makeText(getApplicationContext(), "You need at least 1 face to continue",Toast.LENGTH_LONG);
			toast.show();
		}else{
			// turn off the start page flag - determines launch of activities
			showStartPage = false;
			// draw sticker onto the resulting image
			drawSticker();
			mainImage.setVisibility(ImageButton.INVISIBLE);
			
			// hide all images of the faces - they are already drawn on the base bitmap
			for(ImageView view : faceViews){
				view.setVisibility(ImageButton.INVISIBLE);
			}
			// Save the image
			try {
				resultUri = ImageUtils.saveBitmap(fruitBitmap, null, this.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing was saved: nothing is recorded or shown, and the blend stays on screen.
				Toast.makeText(getApplicationContext(), "Error while saving image", Toast.LENGTH_LONG).show();
				mainImage.setVisibility(ImageButton.VISIBLE);
				showStartPage = true;
				return;
			}
			
			// Record the saved image together with its fruit
			BitmapDao bitDao = new BitmapDao(this);
			// The saved image is stored together with the name of the fruit that was used.
			bitDao.insertBitmap(resultUri, fruits.get(selectedFruit).name);
			
			
			// Now start the activity of showing this image to the user
			Intent showResultIntent = new Intent(this, ShowResult.class);
			showResultIntent.putExtra("resultUri", resultUri);
			showResultIntent.putExtra("classFrom", "Blend");
			
			Map<String, String> mapLocal = new HashMap<String, String>();
			mapLocal.put("Created Fruit Type", fruits.get(selectedFruit).prettyName);
			FlurryAgent.logEvent("Pressed_Save", mapLocal);	
			ao.a(this).a("UA-00000000-0");
	        com.google.b.a.a.p.a((Context) this).a(au.a("Fruit Selections","Pressed_Save", fruits.get(selectedFruit).prettyName, null).a());
				
			
			startActivity(showResultIntent);

			// finish this instance so the user doesn't get back here
			this.finish();	
		}
	}
	
	final boolean isCurrentFruitUnlocked(){
		// A fruit is usable if it is marked either free or purchased.
		return fruits.get(selectedFruit).free || fruits.get(selectedFruit).purchased;
	}
	
	/**
	 * Clicking on a category button brings up fruits for that category
	 * @param categoryId : Which button was pressed
	 */
	final void selectCategory(int categoryId){
		// reset all buttons
		for(int i=0; i < categoryButtons.size(); i++){
			// categoryId indexes categoryButtons, leftCapViews, rightCapViews and categoryKeys
			// together. populateCategoryButtons fills all four in the same order.
			categoryButtons.get(i).setBackgroundColor(getResources().getColor(R.color.pink1));
			leftCapViews.get(i).setImageBitmap(unselectedLeftCap);
			rightCapViews.get(i).setImageBitmap(unselectedRightCap);
		}
		
		// Now set the desired button to active color
		categoryButtons.get(categoryId).setBackgroundColor(getResources().getColor(R.color.magenta1));
		leftCapViews.get(categoryId).setImageBitmap(selectedLeftCap);
		rightCapViews.get(categoryId).setImageBitmap(selectedRightCap);
		
	    fruitScrollView = (HorizontalScrollView)findViewById(R.id.hsvFruits);
	    // Lets scroll to the start of the fruit categories
	    fruitScrollView.scrollTo(0, 0);
	    fruitSliderLayout = (LinearLayout)findViewById(R.id.llFruitSliderFree);

	    // All the fruit icons will be contained in this layout
	    fruitLabels.clear();
	    fruitImageViews.clear();
	    fruitItemLayouts.clear();

	    fruitSliderLayout.removeAllViews();


	    // One set of layout params is shared by every item. Widths are 110 dp, converted for the
	    // screen density.
	    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)dpToPx(110), RelativeLayout.LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)dpToPx(110), LinearLayout.LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    titleParams.gravity = Gravity.CENTER_HORIZONTAL;

	    // loop over all fruits and only show fruits of the desired type
	    for(int i=0; i < fruits.size(); i++){
	    	// A fruit appears in every category whose key is in its categories.
	    	if(!fruits.get(i).categories.contains(categoryKeys.get(categoryId))) continue;

	    	fruitImageViews.put(i, new ImageView(this));
	    	fruitLabels.put(i, new TextView(this));
	    	fruitItemLayouts.put(i, new LinearLayout(this));

	    	try{
	    		Bitmap pic = ImageUtils.loadBitmap(fruits.get(i).thumbnailUri, this, 0, 200);
	    		fruitImageViews.get(i).setImageBitmap(pic);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	fruitLabels.get(i).setText(fruits.get(i).prettyName);
	    	fruitLabels.get(i).setLayoutParams(titleParams);
	    	fruitLabels.get(i).setPadding(0, 0, 0, (int)dpToPx(5));
	    	fruitLabels.get(i).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
	    	fruitLabels.get(i).setTypeface(null, Typeface.BOLD);

	    	fruitImageViews.get(i).setLayoutParams(imageParams);
	    	fruitImageViews.get(i).setPadding(0, 0, 0, (int)dpToPx(5));
	    	// The view id is the fruit's index in fruits.
	    	fruitImageViews.get(i).setId(i);
	    	fruitImageViews.get(i).setAdjustViewBounds(true);

	    	fruitImageViews.get(i).requestLayout(); 

	    	fruitItemLayouts.get(i).setLayoutParams(layoutParams);
	    	fruitItemLayouts.get(i).setOrientation(LinearLayout.VERTICAL);
	    	fruitItemLayouts.get(i).setPadding((int)dpToPx(5), 0, (int)dpToPx(5), 0);

	    	fruitItemLayouts.get(i).addView(fruitLabels.get(i));
	    	fruitItemLayouts.get(i).addView(fruitImageViews.get(i));
	    	fruitSliderLayout.addView(fruitItemLayouts.get(i));

	    	System.out.printf("fruit: %s categories: ", fruits.get(i).name);
	    	for(String key : fruits.get(i).categories)
	    		System.out.printf("%s, ", key);
	    	System.out.printf("\n");

	    	// Locked fruits are dimmed to 100 on the 0–255 alpha scale.
	    	if(!fruits.get(i).free && !fruits.get(i).purchased){
	    		fruitImageViews.get(i).setAlpha(100);
	    	}
	    	fruitImageViews.get(i).setOnClickListener(new FruitImageClickListener(this));
	    }
	}
	
    // Function that starts a new facePicker
    final void startFacePicker(int faceId){
        Intent takePictureIntent = new Intent(Blend.this, TakeOrChoosePic.class);
        takePictureIntent.putExtra("faceId", faceId);
        startActivityForResult(takePictureIntent, 99999);
    }
	
	/**
	 * Handler for when a user clicks on any fruit icon
	 */
	final void requestPurchase(){
		// Nothing happens for an unlocked fruit or while a purchase is already running.
		if(isCurrentFruitUnlocked()) return;
		if (purchaseInProgress) {
			return;
		}
		Log.d("Blend","Clicked on fruit, entering purchase");
		// lets check if user connected to internet
		ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means there is no default connection, so the unlock choice is not
		// offered.
		if(activeNetwork == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    builder.setMessage("Please connect to the internet and try again. ");
		    builder.setPositiveButton("OK", new DismissDialogListener(this));
		    AlertDialog dialog = builder.show();
		    dialog.setCanceledOnTouchOutside(true);
		} else {
			showUnlockDialog();	
		}	
	}
	
	
	/**
	 * Function that resizes the image containing the face so it has the same size as the fruit image
	 */
	private void resizeFaceContainer(){
		RelativeLayout parent = (RelativeLayout)findViewById(R.id.rlBlendContainer);
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		Log.d("Blend", "Parent dims: " + parent.getWidth() + " " + parent.getHeight());
		
		//lets put the width of the layout to be the max that we can
		imageLayout.height = parent.getMeasuredHeight();
		// Fit the fruit's aspect ratio inside the parent: first use the full height, then, if that
		// is too wide, use the full width. Example: parent 1000×800 and bitmap 600×400 give 1200
		// wide at height 800, which is too wide, so it becomes 1000×666.
		imageLayout.width = (int)(imageLayout.height * (double)fruitBitmap.getWidth()/fruitBitmap.getHeight());
		
		// if cropped by width, recalculate width
		if(imageLayout.width > parent.getMeasuredWidth()){
			imageLayout.width =	parent.getMeasuredWidth();
			imageLayout.height = (int)(imageLayout.width * (double)fruitBitmap.getHeight()/fruitBitmap.getWidth());
		}
		
		Log.d("Blend", "Adjusted width & height: " + imageLayout.width + " " + imageLayout.height);
		mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mainImage.setLayoutParams(imageLayout);
		mainImage.requestLayout();

		RelativeLayout buttonContainer = (RelativeLayout)findViewById(R.id.rlButtonContainer);
		RelativeLayout.LayoutParams buttonLayout = (RelativeLayout.LayoutParams)buttonContainer.getLayoutParams();
		// The button container gets the same box, with the width recomputed from the final height.
		// In the example above, 1.5 × 666 gives 999 px.
		buttonLayout.width = (int)((double)fruitBitmap.getWidth()/fruitBitmap.getHeight() * imageLayout.height);
		buttonLayout.height = imageLayout.height;
		buttonContainer.setLayoutParams(buttonLayout);
		buttonContainer.requestLayout();
	}

	/**
	 * Called after exiting the face-picker activity - load the picture and add face annotations to the set
	 * @param resumedIntent : Incoming intent from TakeOrChoosePic containing details of the picture
	 */
	private void loadFaceFromIntent(Intent resumedIntent){

		Bundle picBundle = resumedIntent.getExtras();
		Uri picturePath = (Uri)picBundle.get("USER_PICTURE_URI");
		// faceId is the slot index set when the picker was started. A new picture for the same
		// slot replaces the old blender.
		int faceId = (Integer)picBundle.get("faceId");
		FaceBlender blender = new FaceBlender(picturePath, Uri.parse("asset://mask.png"), this);

		// First lets position the eyes and generate mask
		int leftEye[] = {0, 0};
		int rightEye[] = {0, 0};
		int mouth[] = {0, 0};

		leftEye[0] = picBundle.getInt("leftX");
		leftEye[1] = picBundle.getInt("leftY");
		rightEye[0] = picBundle.getInt("rightX");  // x-coordinate for the right eye in the available face
		rightEye[1] = picBundle.getInt("rightY");  // y-coordinate for the right eye in the available face
		mouth[0] = picBundle.getInt("mouthX");  // x-coordinate for the mouth in the available face
		mouth[1] = picBundle.getInt("mouthY");  // y-coordinate for the mouth in the available face

		Log.d("Blend", "SL: " + leftEye[0] + " " + leftEye[1]);
		Log.d("Blend", "SR: " + rightEye[0] + " " + rightEye[1]);
		Log.d("Blend", "SM: " + mouth[0] + " " + mouth[1]);


		blender.setCoordinates(leftEye, rightEye, mouth);

		faceBlenders.put(faceId, blender);
		try{
			// If building the face image fails, the blender stays without a bitmap and the face is
			// left out when saving.
			faceBitmaps.put(faceId, faceBlenders.get(faceId).buildFaceImage());
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reloading the fruit rebuilds the buttons and the face views, so the new face appears.
		loadCurrentFruit();
	}

	/**
	 * Private method that converts DP values to equivalant pixels
	 */
	private float dpToPx(float dp){
		// Example: at density 2.0, 110 dp becomes 220 px.
		Resources r = getBaseContext().getResources();
		return dp * r.getDisplayMetrics().density;
	}
	/**
	 * For each face on the current fruit, create an image view positioning the corresponding bitmap
	 */
	private void refreshFaceViews(){
		// return if current image is not available
		if(fruitBitmap == null) return;

		showBaseImage();
		// The container is cleared first so that views from an earlier refresh are not stacked
		// twice.
		faceContainer.removeAllViews();
		faceViews.clear();

		Log.d("Blend", "Number of faceBlenders:" + faceBlenders.size() + " faceBitmaps: " + faceBitmaps.size());
			
		for(Integer key : faceBlenders.keySet()){
			drawFace(key);
		}
	}

	/**
	 * Function that adds the face ImageView onto the faceContainer relativeLayout
	 */
	public void drawFace(int k){
		FaceBlender blender = faceBlenders.get(k);
			
		// faceBlenders can hold ids for slots that the current fruit does not have. Those are
		// skipped here.
		if(fruits.get(selectedFruit).faces.size() <= k){
			return;
		}
		// Need to Move this to util so this happens once for 1 user uploaded picture and any saved images
		PointSegment face = fruits.get(selectedFruit).faces.get(k);
		Log.d("Blend", "Drawing the face with the ID: " + (k));

		// First lets position the imageView that will contain the face bitmap
		RelativeLayout.LayoutParams faceLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		faceLayout.width = faceWidth;
		faceLayout.height = faceHeight;
		faceLayout.leftMargin = 0;
		faceLayout.topMargin = 0;
		faceLayout.leftMargin = 0;
		faceLayout.topMargin = 0;
		faceViews.add(new ImageView(this));

		ImageView faceview = faceViews.get(faceViews.size()-1);
		if(isCurrentFruitUnlocked()){
			faceview.setAlpha(255);
		}else{
			faceview.setAlpha(100);
		}
		faceview.setLayoutParams(faceLayout);
		faceview.requestLayout();
		faceview.setScaleType(ImageView.ScaleType.MATRIX);

		// Lets position bitmap on the ImageView
		try{
			// The matrix maps the face bitmap into the faceWidth×faceHeight view, scaled from the
			// fruit bitmap's pixel size.
			faceview.setImageMatrix(blender.buildMouthMatrix(face, faceWidth, faceHeight, fruitBitmap.getWidth(), fruitBitmap.getHeight()));
		}catch(Exception e){
			e.printStackTrace();
		}
		faceview.setImageBitmap(faceBitmaps.get(k));
		faceContainer.addView(faceViews.get(faceViews.size()-1));
	}
	
	/**
	 * Shows the current fruit bitmap on the main image
	 */
	private void showBaseImage(){
		mainImage.setImageBitmap(fruitBitmap);
	}
	
	/**
	 * Function that puts the personalized sticker onto the main image before generating the "result"
	 */
	public void drawSticker(){
		Bitmap stickerBitmap;
		try {
			stickerBitmap = ImageUtils.loadBitmap(stickerUri, this.getApplicationContext(), 0, 1200);
		} catch (Exception e) {
			Log.e("Blend", "Could not throw sticker due to IOException");
			return;
		}
		Canvas canvas = new Canvas(fruitBitmap);
		 
		 
		Matrix stickerMatrix = new Matrix();
		// Aligns the sticker's bottom-right corner with the fruit's bottom-right corner.
		stickerMatrix.postTranslate((float)(fruitBitmap.getWidth() - stickerBitmap.getWidth()), (float)(fruitBitmap.getHeight() - stickerBitmap.getHeight()));
		try{
			canvas.drawBitmap(stickerBitmap, stickerMatrix, null);
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// The sticker bitmap is only needed for this single draw, so its pixels are freed straight
		// away.
		stickerBitmap.recycle();	
	}
	
	/**
	 * Function that calculates the desired position and then draws the face onto the original fruit
	 * @param k : Face id to be drawn
	 * @return boolean with success
	 */
	public boolean drawFaceOntoFruit(int k){
		FaceBlender blender = faceBlenders.get(k);
		boolean finished = false;
		
		if(k >= fruits.get(selectedFruit).faces.size()){
			finished = false;
		}else{
			// Need to Move this to util so this happens once for 1 user uploaded picture and any saved images
			
			PointSegment face = fruits.get(selectedFruit).faces.get(k);
			Bitmap faceToDraw = faceBitmaps.get(k);
			// A face whose image failed to build has a blender but no bitmap. It is reported as
			// not drawn.
			if(blender == null || face == null || faceToDraw == null) return false;
			
			// The canvas draws straight into fruitBitmap, so the loaded fruit image itself is
			// changed.
			Canvas canvas = new Canvas(fruitBitmap);
			
			try{
				// Passing the bitmap's own size as the target makes the matrix work in
				// fruit-bitmap pixels rather than in view pixels.
				Matrix faceMatrix = blender.buildMouthMatrix(face, fruitBitmap.getWidth(), fruitBitmap.getHeight(), fruitBitmap.getWidth(), fruitBitmap.getHeight());
				
				canvas.drawBitmap(faceToDraw, faceMatrix, null);
				finished = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return finished;
	}
	
	/**
	 * Function that updates the main image with the selected fruit
	 */
	public void loadCurrentFruit(){
		try {
			// The previous fruit bitmap is recycled before the next one is loaded, so both are
			// never held at once.
			if(fruitBitmap != null) fruitBitmap.recycle();
			fruitBitmap = ImageUtils.loadBitmap(fruits.get(selectedFruit).fileUri, this, 0, 0);
		} catch (Exception e) {
			// The old bitmap is already recycled, so neither the field nor the view may keep it.
			fruitBitmap = null;
			showBaseImage();
			return;
		}

		resizeFaceContainer();

		Log.d("Blend", "Selected fruit id: " + selectedFruit + " " + fruits.get(selectedFruit).fileUri.getPath());
		FaceRecord fruitRecord = fruits.get(selectedFruit);
		
		faceButtons.clear();
		faceContainer.removeAllViews();
		RelativeLayout buttonContainer = (RelativeLayout)findViewById(R.id.rlButtonContainer);
		buttonContainer.removeAllViews();
		// A locked fruit is dimmed to 100 of 255 alpha and shows the purchase button.
		if(!isCurrentFruitUnlocked()){
			mainImage.setAlpha(100);
			purchaseButton.setVisibility(Button.VISIBLE);
		}else{
			mainImage.setAlpha(255);
			purchaseButton.setVisibility(Button.INVISIBLE);
		}
		// now add ImageButtons
		
		int count = 0;
		for(PointSegment face : fruitRecord.faces){
			faceButtons.add(new ImageButton(this));
			ImageButton button = faceButtons.get(faceButtons.size() - 1);
			RelativeLayout.LayoutParams location = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// Bitmap pixels are scaled to container pixels by the height ratio. This matches
			// resizeFaceContainer, which keeps the aspect ratio.
			double scaleFactor = buttonContainer.getMeasuredHeight()/(double)fruitBitmap.getHeight();
			// Each button is centred on the midpoint of the face segment and is twice its scaled
			// length. Example: container height 800, bitmap height 1600 gives scale 0.5. A face of
			// length 100 from (200,300) to (400,300) then gets a 100 px button centred at
			// (150,150), with margins of 100.
			int buttonSize = (int)(scaleFactor * face.length) * 2;
			int startX = (int)((face.start[0] + face.end[0])/2.0 * scaleFactor);
			int startY = (int)((face.start[1] + face.end[1])/2.0 * scaleFactor);
			location.width = buttonSize;
			location.height = buttonSize;
			location.leftMargin = startX - buttonSize/2;
			location.topMargin = startY - buttonSize/2;
			
			button.setScaleType(ImageView.ScaleType.FIT_XY);
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setPadding(0, 0, 0, 0);
			button.setAdjustViewBounds(true);
			button.setMinimumHeight(0);
			button.setMinimumWidth(0);
			// The placeholder image is shown only for slots with no picked face yet. The button id
			// below is the face index, the same key faceBlenders uses.
			if(!faceBlenders.containsKey(count)){
				button.setImageResource(R.drawable.face_button);
				if(isCurrentFruitUnlocked()){
					button.setAlpha(255);
				}else{
					button.setAlpha(100);
				}
			}
			
			// Ids run 0, 1, 2… in the same order as fruitRecord.faces.
			button.setId(count++);
			button.setOnClickListener(new BlendImageButtonClickListener(this, button));
			button.setLayoutParams(location);
			button.requestLayout();
			buttonContainer.addView(button);
		}
		refreshFaceViews();
	}
	
	private void populateCategoryButtons(){
		LinearLayout capParent = (LinearLayout)findViewById(R.id.llFruitSelectionButtons);
		int count = 0;

		for(String key : categoryKeys){
			leftCapViews.add(new ImageView(this));
			ImageView leftCap = leftCapViews.get(leftCapViews.size() - 1);
			leftCap.setAdjustViewBounds(true);
			leftCap.setId(count);
			leftCap.setOnClickListener(new BlendClickListener(this));

			rightCapViews.add(new ImageView(this));
			ImageView rightCap = rightCapViews.get(rightCapViews.size() - 1);
			rightCap.setAdjustViewBounds(true);
			rightCap.setId(count);
			rightCap.setOnClickListener(new BlendViewClickListener(this));


			categoryButtons.add(new Button(this));
			Button catButton = categoryButtons.get(categoryButtons.size() - 1);
			catButton.setPadding(0, 0, 0, 0);

			// One params object is shared by both caps and the button.
			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


			catButton.setBackgroundColor(getResources().getColor(R.color.pink1));
			// Both caps and the button share the category index as their id. categoryNames must
			// have at least as many entries as categoryKeys.
			catButton.setId(count);
			catButton.setText(categoryNames.get(count));
			catButton.setTextColor(Color.WHITE);
			catButton.setLayoutParams(itemParams);
			catButton.requestLayout();
			catButton.setOnClickListener(new BlendButtonClickListener(this, catButton));


			leftCap.setLayoutParams(itemParams);
			leftCap.requestLayout();
			rightCap.setLayoutParams(itemParams);
			rightCap.requestLayout();
			capParent.addView(leftCap);
			capParent.addView(catButton);
			capParent.addView(rightCap);

			count ++;
		}
	}
	
	/**
	 * fillColor is used as the ARGB fill colour. The bitmap is 2 × radius high, and its width
	 * comes from the angle and radius.
	 */
	private Bitmap createCapBitmap(int fillColor, boolean left){
		float angle = 1.2217305f;
		float radius = 50.0f;
		double widthFactor = Math.sin(angle) + (1.0 + Math.cos(angle)) / Math.tan(angle);
		int width = (int)(radius * widthFactor);
		int height = (int)(2.0 * radius);	
		Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		 
		Paint bitmapPaint = new Paint(0);
	    bitmapPaint.setColor(fillColor);
	    bitmapPaint.setStyle(Paint.Style.FILL);
	    
		// stripHeight is the height of the filled strip along the bottom edge. slantEndX is where
		// the strip's slanted top edge ends.
		float stripHeight = (float)(radius * (1 + Math.cos(angle)));
		float slantEndX = (float)(radius * (1 + Math.cos(angle)) / Math.tan(angle));
		Path rectPath = new Path();
		// the right cap is the left one mirrored horizontally
		int offset = 0;
		if(!left){ offset = width; }
		rectPath.reset();
		// Math.abs(x - width) mirrors each x about the bitmap's width, which turns the left cap
		// into the right one.
		rectPath.moveTo(Math.abs(0 - offset), height);
		rectPath.lineTo(Math.abs(width - offset), height);
		rectPath.lineTo(Math.abs(width - offset), height - stripHeight);
		rectPath.lineTo(Math.abs(slantEndX - offset), height - stripHeight);
		canvas.drawPath(rectPath, bitmapPaint);
		// The circle is centred on the inner edge, so only half of it falls inside the bitmap.
		canvas.drawCircle(Math.abs(width - offset), height/2, radius, bitmapPaint);
		return finalBitmap;
	}
	
    void unlockFruit(String fruitName){
		// The unlock is stored first, then every in-memory record with the same name is
		// updated.
		fruitStore.markPurchased(fruitName);
		for(int i=0; i < fruits.size(); i++){
			if(fruits.get(i).name.equals(fruitName)){
				fruits.get(i).free = true;
				try{
					// Only fruits in the current category have image views. For others the lookup
					// is null, and the exception is caught.
					fruitImageViews.get(i).setAlpha(255);
				}catch(NullPointerException nu){
					nu.getStackTrace();
				}
			}	
		}
		
	}
    
    private void initInventory() throws BillingException{ 	
    	String base64EncodedPublicKey = getString(R.string.publicKey);
    	billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		// Now we have an instance of inAppBillingHelper
		try{
			billingHelper.startSetup(new BillingSetupListener(this));
		}catch(NullPointerException e){
			// A NullPointerException during setup is rethrown as a BillingException with its own
			// code.
			throw new BillingException(9993245, "NullPointer while refreshing inventory.", e);
		}
	}
    
    /**
     * Handle Pollfish related events like showBox not available or received
     */
	@Override
	public void onPollfishSurveyReceived(boolean isShort, int points) {
		Log.d("Pollfish", "Pollfish survey received - Short survey: " + isShort + " with price: " + points);
		surveyNotAvailable = false;
		Map<String, String> mapLocal = new HashMap<String, String>();
		mapLocal.put("Available or Not", "Available");
		FlurryAgent.logEvent("Pressed_Survey", mapLocal);
	}

	@Override
	public void onPollfishClosed() {
		// Called when the Pollfish survey closed
		if(surveyCompleted){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("Purchase Successful");
		    builder.setPositiveButton("OK", new RestartListener(this));
		    AlertDialog dialog = builder.show();
		    dialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onPollfishSurveyNotAvailable() {
		// Called if a Pollfish survey was not available for this user
		Log.d("Pollfish", "Survey not available!");
		surveyNotAvailable = true;
		Map<String, String> mapLocal = new HashMap<String, String>();
		mapLocal.put("Available or Not", "NotAvailableRecievedByPhone");
		FlurryAgent.logEvent("Pressed_Survey", mapLocal);	
	}

	@Override
	public void onPollfishSurveyCompleted(boolean isShort, int points) {
		// Called when a Pollfish survey has been completed
		Log.d("Pollfish", "Pollfish survey completed - Short survey: " + isShort + " with price: " + points);
		// The unlock is stored for the fruit that is selected when the survey ends.
		fruitStore.markPurchased(fruits.get(selectedFruit).name);    // mark the selected fruit as unlocked in the store
		surveyCompleted = true;
		FlurryAgent.logEvent("SurveyCompleted");
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent resumedIntent) {
		
	    // Every result is also passed to the billing helper, so purchase results are handled
	    // whatever request code they carry.
	    if (resultCode == RESULT_OK && requestCode == 99999) {
	    	// 99999 is the request code used by startFacePicker; only picker results carry face
	    	// extras.
	    	if(faceBlenders.size() == 0) loadCurrentFruit();
	    	loadFaceFromIntent(resumedIntent);
	    }
	    
	    billingHelper.handleActivityResult(requestCode, resultCode, resumedIntent);
	    super.onActivityResult(requestCode, resultCode, resumedIntent);
	}
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        activity = this;
			
        RelativeLayout blendContainer = (RelativeLayout)findViewById(R.id.rlBlendContainer);
        blendContainer.bringToFront();
        
        LinearLayout fruitSelection = (LinearLayout)findViewById(R.id.llFruitSelection);
        fruitSelection.bringToFront();
        
        RelativeLayout blendButton = (RelativeLayout)findViewById(R.id.rlBlendButton);
        blendButton.bringToFront();
        
        
        try{
	        // Both arrays are read before populateCategoryButtons, which pairs them by index.
	        categoryKeys = ImageUtils.readStringArray(this, R.array.categories);
	        categoryNames = ImageUtils.readStringArray(this, R.array.prettyCategories);
        }catch(Exception e){
        	Log.e("Blend", "Could not load the category arrays from resources");
        }
        
    	faceContainer = (RelativeLayout)findViewById(R.id.rlFaceContainer);
    	fruitStore = new SurfaceDao(this);
    	
		try {
			fruits = fruitStore.getSurfaces();
		} catch (Exception e) {
			e.printStackTrace();
			// Without the fruit list there is nothing to blend, so the user goes back.
			Toast.makeText(getApplicationContext(), "Error while loading the fruits", Toast.LENGTH_LONG).show();
			openStartPageIfNeeded();
			finish();
			return;
		}

		// The cap bitmaps must exist before selectCategory(0) assigns them. That call needs at
		// least one category and a loaded fruit list.
		selectedLeftCap = createCapBitmap(getResources().getColor(R.color.magenta1), true);
		selectedRightCap = createCapBitmap(getResources().getColor(R.color.magenta1), false);
		
		unselectedLeftCap = createCapBitmap(getResources().getColor(R.color.pink1), true);
		unselectedRightCap = createCapBitmap(getResources().getColor(R.color.pink1), false);

        populateCategoryButtons();
        selectCategory(0);
        
        // create a billing object
        try{
        	initInventory();
        }catch(BillingException e){
        	e.printStackTrace();
        }

        purchaseButton = (ImageButton)findViewById(R.id.ibPurchase);
        mainImage = (ImageView)findViewById(R.id.main_image);
        doneButton = (ImageButton)findViewById(R.id.blendingDone);
        // Layout-dependent setup is left to a pre-draw listener, when measured sizes are
        // available.
        mainImage.getViewTreeObserver().addOnPreDrawListener(new BlendPreDrawListener(this));


        doneButton.setOnClickListener( new ContinueClickListener(this));
        purchaseButton.setOnClickListener( new BlendActionClickListener(this));
        mainImage.setOnClickListener( new BlendRetryClickListener(this));
        
        
        // Release builds open the picker for face slot 0 straight away.
        if(ImageUtils.isReleaseBuild(getApplicationContext())){
			startFacePicker(0);
		}
    }
    
	@Override
	public void onResume(){
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebookapp_id));
		// Pollfish is set up again on every resume and hidden straight away.
		PollFish.customInit(this, "YOUR_POLLFISH_API_KEY", Position.TOP_LEFT, 10);
		PollFish.hide();
	}
	

	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session starts here and ends in onStop, so each start is paired with an
		// end.
		FlurryAgent.onStartSession(this, ImageUtils.flurryApiKey);
		com.google.b.a.a.p.a((Context) this).a(this);
	}
	 
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		com.google.b.a.a.p.a((Context) this).b(this);
	}
	
}
