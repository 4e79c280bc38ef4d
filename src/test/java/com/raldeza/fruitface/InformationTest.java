/*
 * Walks from the splash screen to StartPage, opens Information, and checks its four parts in turn:
 * the version text, the credits dialog, the mail intent and the link intent. Each click is checked
 * against what it started or showed before the next one is made.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Information, opened from StartPage. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Test
    public void versionCreditsMailAndFacebook() {
        StartPage page = Fixtures.follow(Robolectric.setupActivity(SplashScreen.class), StartPage.class);
        page.findViewById(R.id.ivInformationButton).performClick();
        Information info = Fixtures.follow(page, Information.class);

        assertEquals("1.0", ((TextView) info.findViewById(R.id.tvVersion)).getText().toString());

        info.findViewById(R.id.ibCreditsButton).performClick();
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(credits.isShowing());
        // The dialog's content frame holds one layout, whose first child is the title text.
        ViewGroup box = (ViewGroup) ((ViewGroup) credits.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Credits", ((TextView) box.getChildAt(0)).getText().toString());

        info.findViewById(R.id.llMail).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body must carry the device's brand, model and hardware as Build reports them.
        assertTrue(text.contains("Brand: " + Build.BRAND) && text.contains("Model: " + Build.MODEL)
                && text.contains("Hardware: " + Build.HARDWARE));

        info.findViewById(R.id.llFacebook).performClick();
        Intent facebook = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The link must be exactly the facebook_link string resource.
        assertEquals(Uri.parse(info.getString(R.string.facebook_link)), facebook.getData());
    }
}
