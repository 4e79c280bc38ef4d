/*
 * Checks what Blend's Done button does. With a face on a free fruit, it writes a PNG, records it
 * in the Bitmaps table against the fruit's name and opens ShowResult. With no face, on a locked
 * fruit, or when the camera folder cannot be made, it only shows a toast and stays open. Faces are
 * added with Fixtures.addFace, which answers the picker directly without running the camera or
 * ChooseCoor. The saved picture is compared with the bare fruit pixel by pixel through distance.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Saving a blend from Blend, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BlendSaveTest {
    /**
     * The sum of the absolute red, green and blue differences, from 0 to 765, with alpha ignored;
     * e.g. (255,0,0) and (245,10,0) are 20 apart.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void doneWithAFaceSavesTheBlendAndOpensShowResult() throws Exception {
        Blend blend = Fixtures.startBlend();
        Fixtures.addFace(blend, 0);

        blend.findViewById(R.id.blendingDone).performClick();

        Intent shown = shadowOf(blend).getNextStartedActivity();
        assertEquals(ShowResult.class.getName(), shown.getComponent().getClassName());
        // A classFrom of "Blend" is what makes ShowResult show the saved-to-gallery toast, as
        // ShowResultTest shows.
        assertEquals("Blend", shown.getStringExtra("classFrom"));
        Uri saved = shown.getParcelableExtra("resultUri");
        assertTrue(saved.getPath().endsWith(".png"));
        assertTrue(blend.isFinishing());
        // Exactly one row is written, keyed by the saved URI's string and the fruit name 'apple'.
        assertEquals(1, Fixtures.count("SELECT COUNT(*) FROM Bitmaps WHERE PATH = ? AND UsedSurface = 'apple'", saved.toString()));

        Bitmap result = BitmapFactory.decodeFile(new File(saved.getPath()).getPath());
        // Blend loads the fruit as RGB_565, so the bare fruit is read that way too.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap fruit = BitmapFactory.decodeStream(blend.getAssets().open("fruits/apple.png"), null, options);
        assertEquals(fruit.getWidth(), result.getWidth());
        // The first face's mouth is at (170,360) on the apple; slot 2 is left bare; the sticker
        // sits in the bottom-right corner.
        assertTrue(distance(fruit.getPixel(170, 360), result.getPixel(170, 360)) > 60);
        assertTrue(distance(fruit.getPixel(430, 360), result.getPixel(430, 360)) < 12);
        assertTrue(distance(fruit.getPixel(595, 595), result.getPixel(595, 595)) > 60);
    }

    @Test
    public void doneRefusesALockedFruitAFruitWithoutFaceAndABlendItCannotWrite() throws Exception {
        Blend blend = Fixtures.startBlend();
        // No face has been added yet, since startBlend leaves the first picker unanswered.
        blend.findViewById(R.id.blendingDone).performClick();
        assertEquals("You need at least 1 face to continue", ShadowToast.getTextOfLatestToast());

        // The banana is locked, so a face on it still cannot be saved.
        Fixtures.chooseFruit(blend, 0, "banana");
        Fixtures.addFace(blend, 0);
        blend.findViewById(R.id.blendingDone).performClick();
        assertEquals("Buy the image to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(blend).getNextStartedActivity());
        // Nothing reaches the database when Done is refused.
        assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM Bitmaps"));

        // A plain file where the camera folder should be: the blend cannot be written.
        File camera = ImageUtils.getCameraDirectory();
        // The parent is made first so that createNewFile can place an ordinary file exactly at the
        // camera folder's path.
        camera.getParentFile().mkdirs();
        // createNewFile returns false if something already exists there, so this also proves the
        // file is new.
        assertTrue(camera.createNewFile());
        // Back to the free apple with a fresh face, so the write is the only step left to fail.
        Fixtures.chooseFruit(blend, 0, "apple");
        Fixtures.addFace(blend, 0);
        blend.findViewById(R.id.blendingDone).performClick();
        assertEquals("Error while saving image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(blend).getNextStartedActivity());
        assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM Bitmaps"));
        // After the failed save, the main image stays shown and Blend stays open.
        assertEquals(View.VISIBLE, blend.mainImage.getVisibility());
        assertFalse(blend.isFinishing());
    }

    @Test
    public void backFromBlendReopensStartPage() {
        Blend blend = Fixtures.startBlend();
        // The back key goes straight to onKeyDown, and Blend answers by starting StartPage and
        // finishing.
        blend.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(StartPage.class.getName(), shadowOf(blend).getNextStartedActivity().getComponent().getClassName());
        assertTrue(blend.isFinishing());
    }
}
