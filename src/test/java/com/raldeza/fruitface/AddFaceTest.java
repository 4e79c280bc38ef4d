/*
 * Drives a face from Blend's slot button through TakeOrChoosePic and then either TakePicture or
 * the system picker, then through ChooseCoor, and checks the masked face that lands back on Blend.
 * No screen starts on its own here. Fixtures.follow builds whatever the previous screen asked for,
 * and returnTo feeds a finished child's result to its caller, so each step must run after the one
 * that starts its screen. The camera path relies on TakePictureTest's CameraDevice shadow and its
 * static jpeg. The gallery path relies on Gallery being registered under MediaStore's authority,
 * with its static path pointing to a file written beforehand. Both paths end in chooseAndReturn.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/** A face from the camera or the gallery onto a slot of Blend, from Blend's face button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePictureTest.CameraDevice.class)
public class AddFaceTest {
    /** The gallery's stand-in: MediaStore answers the DATA column with a file the test wrote. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query answers with it, whatever
         * URI or selection is asked.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column with a single row, so any query yields the same file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; it holds no data of its own.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes play no part in the flow: insert gives null, and delete and update report no rows
         * changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Hands the result that child set back to caller, as Android does when child finishes. */
    private static void returnTo(Activity caller, Activity child) {
        // Fails the test if child never called finish, so a screen that did not close is not
        // treated as having answered.
        assertTrue(child.isFinishing());
        // Robolectric does not route results itself, so the caller's result handler is given the
        // child's starting intent, result code and result intent by hand.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Runs posted work on the main looper, so whatever the caller queues in response has
        // happened before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    /** The picker for slot 1 of the apple, opened by that slot's button on Blend. */
    private static TakeOrChoosePic openPicker(Blend blend) {
        ((ViewGroup) blend.findViewById(R.id.rlButtonContainer)).getChildAt(1).performClick();
        // faceId 1 shows the picker was started for the second button, index 1 in the button
        // container.
        TakeOrChoosePic picker = Fixtures.follow(blend, TakeOrChoosePic.class);
        assertEquals(1, picker.faceId);
        return picker;
    }

    /** ChooseCoor on the picker's picture, Done, and its points back through the picker to Blend. */
    private static void chooseAndReturn(Blend blend, TakeOrChoosePic picker) {
        ChooseCoor chooser = Fixtures.follow(picker, ChooseCoor.class);
        // ChooseCoor must work on the same URI the picker holds, whichever way the picture
        // arrived.
        assertEquals(picker.userPictureUri, chooser.pictureUri);
        chooser.doneButton.performClick();
        returnTo(picker, chooser);

        // The picker passes ChooseCoor's result on with the URI and the slot added; of the points,
        // only mouthY's presence is checked.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(picker.userPictureUri, result.getParcelableExtra("USER_PICTURE_URI"));
        assertEquals(1, result.getIntExtra("faceId", -1));
        assertTrue(result.hasExtra("mouthY"));
        returnTo(blend, picker);

        // Blend holds a masked face on slot 1 and shows it over the fruit.
        assertEquals(500, blend.faceBitmaps.get(1).getWidth());
        // Only one face view appears, because slot 0's picker from startBlend is never answered.
        ViewGroup faces = blend.findViewById(R.id.rlFaceContainer);
        assertEquals(1, faces.getChildCount());
        assertNotNull(((ImageView) faces.getChildAt(0)).getDrawable());
    }

    @Test
    public void aCameraPictureEndsAsAFaceOnTheSlot() {
        // Sets up TakePictureTest's cameras before the TakePicture screen is started.
        TakePictureTest.addCameras();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 500x400 face picture at JPEG quality 95 becomes the bytes the shadow camera hands over
        // when the shutter is clicked.
        Fixtures.facePicture(500, 400).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        TakePictureTest.CameraDevice.jpeg = jpeg.toByteArray();
        Blend blend = Fixtures.startBlend();
        TakeOrChoosePic picker = openPicker(blend);

        picker.findViewById(R.id.ibCamera).performClick();
        TakePicture camera = Fixtures.follow(picker, TakePicture.class);
        // TakePicture is given the picker's target URI in its "uri" extra.
        assertEquals(picker.userPictureUri, camera.getIntent().getParcelableExtra("uri"));
        // The shutter is clicked only after the preview surface has been shown.
        TakePictureTest.showSurface(camera);
        camera.findViewById(R.id.ivSnapPhoto).performClick();
        returnTo(picker, camera);

        chooseAndReturn(blend, picker);
    }

    @Test
    public void aGalleryPictureEndsAsAFaceOnTheSlot() throws Exception {
        // The gallery file is 400x500 (portrait), unlike the camera's 500x400.
        Uri file = Fixtures.save(Fixtures.facePicture(400, 500), Bitmap.CompressFormat.JPEG, "gallery.jpg");
        Gallery.path = file.getPath();
        // Registering under MediaStore.AUTHORITY makes queries on media content URIs reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Blend blend = Fixtures.startBlend();
        TakeOrChoosePic picker = openPicker(blend);

        picker.findViewById(R.id.ibChoose).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Any id under the external images URI would do, since Gallery ignores the URI it is asked
        // about.
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        // Answers the ACTION_PICK as the gallery would, with a content URI rather than a file.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, picked);
        // The picker ends up holding the saved file's URI, not the content URI it was handed.
        assertEquals(file, picker.userPictureUri);

        chooseAndReturn(blend, picker);
    }
}
