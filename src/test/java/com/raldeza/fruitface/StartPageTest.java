/*
 * Robolectric tests of StartPage, each reaching it as the app does: SplashScreen is set up and
 * passed to Fixtures.follow, which returns the StartPage it leads to. Blends are saved and
 * recorded through BitmapDao before that start, so StartPage's pager has something to list. The
 * tests then click its views and read the next started activity, the finishing flag and the result
 * code from Robolectric's shadows. Back goes through onKeyDown, and its exit question is read from
 * the latest AlertDialog; the last test hands StartPage's result to the splash below it to check
 * that both close.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raldeza.fruitface.database.BitmapDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** StartPage, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
    private static StartPage start() {
        return Fixtures.follow(Robolectric.setupActivity(SplashScreen.class), StartPage.class);
    }

    /**
     * Writes a 60 by 80 face picture as a PNG under the given name and records its uri with the
     * fruit name "apple"; the uri is returned so a test can compare it with the pager's entries or
     * delete its file.
     */
    private static Uri saved(String name) throws Exception {
        Uri uri = Fixtures.save(Fixtures.facePicture(60, 80), Bitmap.CompressFormat.PNG, name);
        new BitmapDao(RuntimeEnvironment.getApplication()).insertBitmap(uri, "apple");
        return uri;
    }

    @Test
    public void pagerShowsSavedBlendsNewestFirstAndATapOpensShowResult() throws Exception {
        // Saved in this order, so newer is the last row inserted and is expected first in the
        // pager.
        Uri older = saved("older.png");
        Uri gone = saved("gone.png");
        Uri newer = saved("newer.png");
        // The file behind gone is deleted before StartPage starts, so StartPage must leave it out
        // of the pager and drop its row, which the count below checks.
        assertTrue(new File(gone.getPath()).delete());

        StartPage page = start();
        assertEquals(java.util.List.of(newer, older), page.pagerAdapter.images);
        assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM Bitmaps WHERE PATH = ?", gone.toString()));

        ViewGroup pager = page.findViewById(R.id.view_pager);
        // The pager may also hold the pages beside the one on screen; the child whose left edge is
        // at 0 is the page shown, which is the first entry, newer.
        View first = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) first = pager.getChildAt(i);
        }
        // If no child sat at 0, first would still be null and this click would fail the test.
        first.performClick();
        Intent shown = shadowOf(page).getNextStartedActivity();
        assertEquals(ShowResult.class.getName(), shown.getComponent().getClassName());
        assertEquals(newer, shown.getParcelableExtra("resultUri"));
        // ShowResult gets the blend's uri and a classFrom of "ImageAdapter", and StartPage
        // finishes behind it.
        assertEquals("ImageAdapter", shown.getStringExtra("classFrom"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutBlendsThePagerShowsTheStartPicture() {
        StartPage page = start();
        // With no saved blend the adapter holds only this asset uri, so the pager has exactly one
        // child.
        assertEquals(java.util.List.of(Uri.parse("asset://start_picture.jpg")), page.pagerAdapter.images);
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.view_pager)).getChildCount());
    }

    @Test
    public void startAndInformationButtons() {
        StartPage page = start();
        page.findViewById(R.id.ivInformationButton).performClick();
        assertEquals(Information.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Information opens on top of StartPage without finishing it, while the start button below
        // does finish it.
        assertFalse(page.isFinishing());

        page.findViewById(R.id.ivStartButton).performClick();
        assertTrue(page.isFinishing());
        // Blend opens the picker for face slot 0 at once.
        Intent picker = shadowOf(Fixtures.follow(page, Blend.class)).getNextStartedActivity();
        assertEquals(TakeOrChoosePic.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("faceId", -1));
    }

    private static AlertDialog askExit(StartPage page) {
        // onKeyDown must return true, meaning the back key was consumed, and the question it
        // raises is then the newest AlertDialog.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit Fruitface?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void backAsksBeforeClosing() {
        // The splash is kept, unlike in start(), because its handling of StartPage's result is
        // checked at the end.
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        StartPage page = Fixtures.follow(splash, StartPage.class);
        askExit(page).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the button click posted before the finishing flag
        // is read.
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());

        askExit(page).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        // StartPage's end comes back to the splash below it, which closes too: the app is left.
        shadowOf(splash).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        assertTrue(splash.isFinishing());
    }
}
