/*
 * Starts Blend through the app's normal start, then checks the category buttons, the fruit slider,
 * the face slot buttons and the purchase button as fruits are chosen. Fixtures.chooseFruit clicks
 * a category and then the fruit's view, so each check sees Blend after it has reloaded the fruit
 * and its slots. Alpha 255 marks an unlocked fruit and 100 a locked one, both in the slider and on
 * the main image.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing fruits on Blend, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BlendBrowseTest {
    /**
     * A slider item holds the fruit's label at child 0 and its picture at child 1; this reads the
     * label.
     */
    private static String label(LinearLayout item) {
        return ((TextView) item.getChildAt(0)).getText().toString();
    }

    @Test
    public void categoriesFillTheSliderAndAFruitLoadsWithItsFaceSlots() {
        Blend blend = Fixtures.startBlend();

        ViewGroup categories = blend.findViewById(R.id.llFruitSelectionButtons);
        // The category buttons sit at children 1 and 4 of the row; chooseFruit's category 0 is the
        // one at 1 (Fruits) and category 1 the one at 4 (Vegetables, with the carrot).
        assertEquals("Fruits", ((Button) categories.getChildAt(1)).getText().toString());
        assertEquals("Vegetables", ((Button) categories.getChildAt(4)).getText().toString());

        LinearLayout slider = blend.findViewById(R.id.llFruitSliderFree);
        assertEquals(2, slider.getChildCount());
        assertEquals("Apple", label((LinearLayout) slider.getChildAt(0)));
        assertEquals("Banana", label((LinearLayout) slider.getChildAt(1)));
        ImageView apple = (ImageView) ((LinearLayout) slider.getChildAt(0)).getChildAt(1);
        ImageView banana = (ImageView) ((LinearLayout) slider.getChildAt(1)).getChildAt(1);
        // The locked banana is dimmed to alpha 100 in the slider, while the free apple stays fully
        // opaque.
        assertEquals(255, apple.getImageAlpha());
        assertEquals(100, banana.getImageAlpha());
        assertNotNull(apple.getDrawable());

        // The free apple is shown first, with its two face slots and no purchase button.
        ViewGroup faceButtons = blend.findViewById(R.id.rlButtonContainer);
        assertEquals(2, faceButtons.getChildCount());
        // The apple's picture is loaded into fruitBitmap at 600 px wide.
        assertEquals(600, blend.fruitBitmap.getWidth());
        assertEquals(View.INVISIBLE, blend.purchaseButton.getVisibility());

        // Clicking a category rebuilds the slider with only that category's fruits.
        categories.getChildAt(4).performClick();
        assertEquals(1, slider.getChildCount());
        assertEquals("Carrot", label((LinearLayout) slider.getChildAt(0)));

        // The locked banana is dimmed, with one face slot and the purchase button.
        Fixtures.chooseFruit(blend, 0, "banana");
        // selectedFruit indexes blend.fruits, the same list chooseFruit searched by name.
        assertEquals("banana", blend.fruits.get(blend.selectedFruit).name);
        assertEquals(1, faceButtons.getChildCount());
        assertEquals(100, blend.mainImage.getImageAlpha());
        assertEquals(View.VISIBLE, blend.purchaseButton.getVisibility());
        assertFalse(blend.isCurrentFruitUnlocked());

        Fixtures.chooseFruit(blend, 1, "carrot");
        assertEquals(255, blend.mainImage.getImageAlpha());
        assertTrue(blend.isCurrentFruitUnlocked());
        assertEquals(1, faceButtons.getChildCount());

        // A fruit whose picture is gone leaves no recycled picture behind to draw.
        blend.fruits.get(blend.selectedFruit).fileUri = Uri.parse("file:///missing/carrot.png");
        Fixtures.chooseFruit(blend, 1, "carrot");
        // Drawing onto a Canvas throws on a recycled bitmap, so this line passes only if mainImage
        // is left holding none.
        blend.mainImage.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
