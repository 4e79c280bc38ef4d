/*
 * Robolectric tests of the ways Blend unlocks the locked banana fruit. onBanana starts Blend
 * through Fixtures and selects banana for face slot 0; the purchase button or the main image then
 * asks how to unlock, and the dialog's negative button takes the billing path, its positive button
 * the survey path. BillingHelper answers each call at once, and grantForTest decides whether
 * banana counts as paid, so forgetPurchases clears it after every test. Results are read from the
 * Purchased column and from the alpha and visibility that assertLocked checks.
 */
package com.raldeza.fruitface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.raldeza.billing.util.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Unlocking a locked fruit on Blend, by purchase or survey. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    @After
    public void forgetPurchases() {
        // BillingHelper keeps its paid skus in a static set, so without this a grant would unlock
        // banana in the tests that follow.
        BillingHelper.clearForTest();
    }

    private static Blend onBanana() {
        Blend blend = Fixtures.startBlend();
        Fixtures.chooseFruit(blend, 0, "banana");
        return blend;
    }

    /** The dialog on screen now, once the clicks before it have run; it must say message. */
    private static AlertDialog dialog(String message) {
        // A click may post its dialog to the main looper; idling first makes that dialog the
        // latest one.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString().trim());
        return dialog;
    }

    private static long purchased(String name) {
        // The tests expect 1 here once the fruit is unlocked and 0 before.
        return Fixtures.count("SELECT Purchased FROM Surface WHERE Name = ?", name);
    }

    private static void assertLocked(Blend blend, boolean locked) {
        assertEquals(locked, !blend.isCurrentFruitUnlocked());
        // A locked fruit is dimmed to alpha 100 of 255 with the purchase button visible; an
        // unlocked one is opaque and the button invisible.
        assertEquals(locked ? 100 : 255, blend.mainImage.getImageAlpha());
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, blend.purchaseButton.getVisibility());
    }

    @Test
    public void payingThroughTheStandInEndsUnpaidAndTheFruitStaysLocked() {
        Blend blend = onBanana();
        blend.purchaseButton.performClick();
        dialog("How would you like to unlock this item?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // With no grant the purchase flow answers USER_CANCELED at once; Blend must then leave
        // purchaseInProgress false and banana unpaid.
        assertFalse(blend.purchaseInProgress);
        assertEquals(0, purchased("banana"));
        assertLocked(blend, true);
    }

    @Test
    public void aReportedPurchaseUnlocksTheFruit() {
        Blend blend = onBanana();
        // Granted only after Blend has started, so it is the purchase flow, not the start, that
        // unlocks banana; the main image is the other way into the same dialog.
        BillingHelper.grantForTest("banana");
        blend.mainImage.performClick();
        dialog("How would you like to unlock this item?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, purchased("banana"));
        assertLocked(blend, false);
        // The fruit's own thumbnail in fruitImageViews is brought to full alpha too.
        assertEquals(255, blend.fruitImageViews.get(blend.selectedFruit).getImageAlpha());
    }

    @Test
    public void anOwnedItemUnlocksItsFruitAtStart() {
        // Granted before Blend starts, so the owned item is found at start and banana is unlocked
        // without any click.
        BillingHelper.grantForTest("banana");
        Blend blend = onBanana();
        assertEquals(1, purchased("banana"));
        assertLocked(blend, false);
    }

    @Test
    public void surveyPaths() {
        Blend blend = onBanana();
        blend.purchaseButton.performClick();
        dialog("How would you like to unlock this item?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The survey choice, with no survey received yet, only gets the not-available message.
        dialog("Survey Not Available. Try Again Tomorrow");

        // A survey the service reports as completed unlocks the selected fruit; its close restarts Blend.
        blend.onPollfishSurveyReceived(true, 1);
        blend.onPollfishSurveyCompleted(true, 1);
        assertEquals(1, purchased("banana"));
        blend.onPollfishClosed();
        dialog("Purchase Successful").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(blend.isFinishing());
        Intent restarted = shadowOf(blend).getNextStartedActivity();
        assertEquals(Blend.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void withoutNetworkThePurchaseButtonAsksToConnect() {
        Blend blend = onBanana();
        ConnectivityManager network = (ConnectivityManager) blend.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Blend treat the device as offline, so the unlock question is
        // not asked.
        shadowOf(network).setActiveNetworkInfo(null);
        blend.purchaseButton.performClick();
        dialog("Please connect to the internet and try again.");
    }

    @Test
    public void nothingHappensForAnUnlockedFruit() {
        Blend blend = Fixtures.startBlend();
        // The fruit Blend starts with is unlocked, so neither click raises a dialog; the null
        // check relies on Robolectric clearing dialogs between tests.
        blend.mainImage.performClick();
        blend.purchaseButton.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
