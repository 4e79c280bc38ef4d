/*
 * Builds a FaceBlender on a 400x500 face picture and checks its two outputs: the 500 square masked
 * face, and the matrix that places that face on a fruit's face slot. setCoordinates must come
 * before buildFaceImage, and buildFaceImage before buildMouthMatrix; either call made too early
 * throws IllegalStateException. A mask whose size differs from the face's makes buildFaceImage
 * throw IllegalArgumentException.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The face pipeline behind adding a face: FaceBlender with the app's mask. */
@RunWith(RobolectricTestRunner.class)
public class FaceBlenderTest {
    private static FaceBlender blender(Uri mask) throws Exception {
        Uri picture = Fixtures.save(Fixtures.facePicture(400, 500), Bitmap.CompressFormat.PNG, "face.png");
        return new FaceBlender(picture, mask, RuntimeEnvironment.getApplication());
    }

    private static void placeOnFace(FaceBlender blender) {
        // Left eye, right eye and mouth as (x,y) in picture pixels: facePicture(400,500) has its
        // eyes at (140,200) and (260,200) and its mouth at (200,350).
        blender.setCoordinates(new int[] {140, 200}, new int[] {260, 200}, new int[] {200, 350});
    }

    @Test
    public void buildsA500SquareFaceThatIsClearWhereTheMaskIsBlack() throws Exception {
        FaceBlender blender = blender(Uri.parse("asset://mask.png"));
        placeOnFace(blender);
        Bitmap face = blender.buildFaceImage();

        assertEquals(500, face.getWidth());
        assertEquals(500, face.getHeight());
        // The corners lie outside the mask, so they are fully transparent.
        assertEquals(0, Color.alpha(face.getPixel(5, 5)));
        assertEquals(0, Color.alpha(face.getPixel(495, 495)));
        // The mouth (dark) lands at (250,326) and stays opaque inside the mask.
        assertTrue(Color.alpha(face.getPixel(250, 326)) > 150);
    }

    @Test
    public void refusesWithoutCoordinatesOrWithAMaskOfAnotherSize() throws Exception {
        assertThrows(IllegalStateException.class, () -> blender(Uri.parse("asset://mask.png")).buildFaceImage());

        Uri smallMask = Fixtures.save(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, "mask400.png");
        FaceBlender blender = blender(smallMask);
        placeOnFace(blender);
        assertThrows(IllegalArgumentException.class, blender::buildFaceImage);
    }

    @Test
    public void mouthMatrixNeedsTheFaceAndPutsTheMouthOnTheSlotEnd() throws Exception {
        FaceRecord fruit = new FaceRecord();
        // The slot runs straight down for 192 px, from (300,200) to (300,392).
        fruit.addFace(new int[] {300, 200}, new int[] {300, 392});
        PointSegment slot = fruit.faces.get(0);
        FaceBlender blender = blender(Uri.parse("asset://mask.png"));
        placeOnFace(blender);
        // Before buildFaceImage there is no face to place, whatever sizes are passed.
        assertThrows(IllegalStateException.class, () -> blender.buildMouthMatrix(slot, 600, 600, 600, 600));

        blender.buildFaceImage();
        // Shown at half the fruit's size, the mouth lands on half the slot's end.
        Matrix matrix = blender.buildMouthMatrix(slot, 300, 300, 600, 600);
        float[] mouth = {250, 326};
        matrix.mapPoints(mouth);
        // The slot's end (300,392) at half size is (150,196).
        assertEquals(150, mouth[0], 1);
        assertEquals(196, mouth[1], 1);
        // A 192 px slot at half size scales the face by 0.5: the eyes' midpoint (250,134) lands 96 above.
        float[] eyes = {250, 134};
        matrix.mapPoints(eyes);
        assertEquals(150, eyes[0], 1);
        // 196 - 96 = 100 with x unchanged, so the face stays upright along the vertical slot.
        assertEquals(100, eyes[1], 1);
    }
}
