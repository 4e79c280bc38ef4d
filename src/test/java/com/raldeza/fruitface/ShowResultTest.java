/*
 * Opens ShowResult in one of two ways: through a real save from Blend, or directly with a result
 * URI and a classFrom of "ImageAdapter". It then checks the shown picture, the share icons, Start
 * again, back, and a missing file. install primes the package manager with apps that accept
 * ACTION_SEND. openedBy clicks an icon and reports which app's activity was started, or null when
 * none was. Only a classFrom of "Blend" brings the saved-to-gallery toast.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** ShowResult, opened from Blend's save or from StartPage's pager. */
@RunWith(RobolectricTestRunner.class)
public class ShowResultTest {
    /**
     * setup() without visible(), so the screen is created and resumed but never laid out for
     * drawing.
     */
    private static ShowResult show(Uri image, String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowResult.class);
        intent.putExtra("resultUri", image);
        intent.putExtra("classFrom", from);
        return Robolectric.buildActivity(ShowResult.class, intent).setup().get();
    }

    /** An installed app that takes ACTION_SEND of the given type in the given activity. */
    private static void install(String type, String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = activityName;
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Queries for ACTION_SEND with this type now list this package and activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    private static String openedBy(ShowResult result, int icon) {
        result.findViewById(icon).performClick();
        Intent sent = shadowOf(result).getNextStartedActivity();
        // null means the icon started nothing, which is when the screen toasts that the app is not
        // installed.
        if (sent == null) return null;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The started intent names a component, so its class tells which app was chosen.
        return sent.getComponent().getClassName();
    }

    @Test
    public void aSavedBlendIsShownAndSharedToTheMatchingApp() throws Exception {
        Blend blend = Fixtures.startBlend();
        Fixtures.addFace(blend, 0);
        blend.findViewById(R.id.blendingDone).performClick();
        ShowResult result = Fixtures.follow(blend, ShowResult.class);
        assertTrue(ShadowToast.showedToast("Image has been saved to gallery"));
        // 600 is the apple's width, so the saved blend keeps the fruit's size.
        assertEquals(600, result.resultBitmap.getWidth());
        assertNotNull(result.resultImage.getDrawable());

        // Of two image handlers under com.facebook, the ivFacebook icon must pick the katana one,
        // never orca.
        install("image/*", "com.facebook.orca", "com.facebook.orca.ShareActivity");
        install("image/*", "com.facebook.katana", "com.facebook.katana.ShareActivity");
        install("*/*", "com.twitter.android", "com.twitter.android.ShareActivity");
        assertEquals("com.facebook.katana.ShareActivity", openedBy(result, R.id.ivFacebook));
        assertEquals("com.twitter.android.ShareActivity", openedBy(result, R.id.ivTwitter));
        // Nothing for the ivInstagram icon is installed, so it starts nothing and toasts.
        assertNull(openedBy(result, R.id.ivInstagram));
        assertEquals("instagram is not installed in your device.", ShadowToast.getTextOfLatestToast());

        result.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent's stream is the
        // shown result's URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(result.resultUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookSkipsMessenger() throws Exception {
        // Only the orca package is installed, so the ivFacebook icon finds no match.
        install("image/*", "com.facebook.orca", "com.facebook.orca.ShareActivity");
        ShowResult result = show(Fixtures.save(Fixtures.facePicture(60, 80), Bitmap.CompressFormat.PNG, "r.png"), "ImageAdapter");
        // Opened as if from ImageAdapter, the screen does not claim to have saved anything.
        assertFalse(ShadowToast.showedToast("Image has been saved to gallery"));
        assertNull(openedBy(result, R.id.ivFacebook));
        assertEquals("facebook is not installed in your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAgainAndBackOpenStartPage() throws Exception {
        Uri image = Fixtures.save(Fixtures.facePicture(60, 80), Bitmap.CompressFormat.PNG, "r.png");
        ShowResult result = show(image, "ImageAdapter");
        result.findViewById(R.id.bStartAgain).performClick();
        assertEquals(StartPage.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());

        // A fresh screen is built, since the first one has finished.
        result = show(image, "ImageAdapter");
        // onKeyDown returns true: back is consumed, and it opens StartPage rather than just
        // closing.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(StartPage.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void aMissingImageSaysSoAndOpensStartPage() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // The file is never written, so loading fails during setup.
        ShowResult result = show(Uri.fromFile(missing), "ImageAdapter");
        assertEquals("Error while loading image", ShadowToast.getTextOfLatestToast());
        assertEquals(StartPage.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}
