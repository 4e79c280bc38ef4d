/*
 * Opens ChooseCoor on a 400x500 picture and checks three things: where its markers start, how they
 * move when dragged, and the picture-pixel coordinates Done hands back. Drags are built by hand:
 * touching a marker must hide it, then DragEvents made by drag are dispatched to the dragging
 * layout. Positions are compared in view pixels and converted with viewScale, which is the shown
 * width over 400. Each marker's centre is its left or top plus 75.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ChooseCoor on a 400x500 picture (Robolectric's FaceDetector finds no face). */
@RunWith(RobolectricTestRunner.class)
public class ChooseCoorTest {
    /** What the system hands the drop target while a marker is dragged. */
    private static DragEvent drag(int action, float x, float y, View marker) {
        // The marker goes in as the local state, which is how a drop target can tell which view is
        // being dragged; clip data and description are left empty.
        return DragEvent.obtain(action, x, y, 0, 0, 0, marker, null, null, null, null, false);
    }

    @Test
    public void markersStartAtTheDefaultsMoveByDragAndDoneReturnsImagePixels() throws Exception {
        Uri picture = Fixtures.save(Fixtures.facePicture(400, 500), Bitmap.CompressFormat.JPEG, "pick.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCoor.class);
        intent.putExtra("USER_PICTURE_URI", picture);
        ChooseCoor chooser = Robolectric.buildActivity(ChooseCoor.class, intent).setup().visible().get();
        // Lets queued layout work run, so the markers are placed before they are read.
        ShadowLooper.idleMainLooper();

        // Fitted to the layout's height, with the picture's proportions.
        View layout = chooser.findViewById(R.id.draggingLayout);
        assertEquals(layout.getHeight(), chooser.targetImage.getHeight());
        // Width over height must equal the picture's 0.8, within 0.01.
        assertEquals(400.0 / 500, (double) chooser.targetImage.getWidth() / chooser.targetImage.getHeight(), 0.01);
        // e.g. a layout 1000 px tall shows the picture 800 wide, so viewScale is 2.
        double viewScale = chooser.targetImage.getWidth() / 400.0;
        // No face found: the eyes at 30% and 70% of the width, 30% of the height, centred.
        assertEquals(120 * viewScale, chooser.leftEye.getLeft() + 75, 1);
        assertEquals(280 * viewScale, chooser.rightEye.getLeft() + 75, 1);
        assertEquals(150 * viewScale, chooser.rightEye.getTop() + 75, 1);

        // Touching a marker starts its drag; dropping it 50,60 further moves it there.
        assertTrue(chooser.leftEye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertEquals(View.INVISIBLE, chooser.leftEye.getVisibility());
        int left = chooser.leftEye.getLeft();
        int top = chooser.leftEye.getTop();
        // The drag starts at the marker's centre and is dropped 50 to the right and 60 down, so
        // the marker should move by exactly that offset.
        layout.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, left + 75, top + 75, chooser.leftEye));
        layout.dispatchDragEvent(drag(DragEvent.ACTION_DROP, left + 125, top + 135, chooser.leftEye));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, chooser.leftEye.getVisibility());
        // The move is kept exactly in view pixels, with no rounding.
        assertEquals(left + 50, chooser.leftEye.getLeft());
        assertEquals(top + 60, chooser.leftEye.getTop());

        // Let go off the target, a marker gets no drop, only the drag's end: it shows again, unmoved.
        chooser.leftEye.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, chooser.leftEye.getVisibility());
        layout.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, left + 125, top + 135, chooser.leftEye));
        // ACTION_DRAG_ENDED with no drop before it leaves the marker at its last place.
        layout.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 0, 0, chooser.leftEye));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, chooser.leftEye.getVisibility());
        assertEquals(left + 50, chooser.leftEye.getLeft());

        chooser.doneButton.performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // A 50 px move on screen is 50/viewScale picture pixels; e.g. with viewScale 2, leftX is
        // 120 + 25 = 145.
        assertEquals(120 + 50 / viewScale, result.getIntExtra("leftX", 0), 2);
        assertEquals(150 + 60 / viewScale, result.getIntExtra("leftY", 0), 2);
        // The right eye was never moved, so it comes back at its default.
        assertEquals(280, result.getIntExtra("rightX", 0), 2);
        assertEquals(150, result.getIntExtra("rightY", 0), 2);
        // The mouth: 1.14 eye distances below the eyes' centre.
        assertEquals(200, result.getIntExtra("mouthX", 0), 2);
        // The default eyes are 160 apart, so the mouth marker starts at 150 + 182.4 = 332.4 and,
        // never dragged, comes back there; moving an eye does not move it.
        assertEquals(150 + 160 * 1.14, result.getIntExtra("mouthY", 0), 2);
    }
}
