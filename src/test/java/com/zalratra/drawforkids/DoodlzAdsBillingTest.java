/*
 * Robolectric tests of the terms, privacy and ad-removal flow, driving the real activity and
 * reading its stored preferences. Each activity comes from start, which first clears the record of
 * shown dialogs, so the dialog checks see only that start. Ownership of the ad-removal product is
 * set with BillingClient.setOwnedForTest, and the After method sets it back to unowned so that one
 * test's purchase cannot reach the next.
 */
package com.zalratra.drawforkids;

import static com.zalratra.drawforkids.Screens.idle;
import static com.zalratra.drawforkids.Screens.latestAlert;
import static com.zalratra.drawforkids.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billing.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class DoodlzAdsBillingTest {
    /**
     * The views that an owned ad removal must hide: the privacy, terms and ad-removal buttons and
     * the banner's layout.
     */
    private static final int[] AD_VIEWS = {R.id.privacyBtn, R.id.termsBtn, R.id.adDisableBtn,
            R.id.adMobLayout};

    @After
    public void unpaid() {
        // JUnit runs this after every test, whether it passed or failed.
        BillingClient.setOwnedForTest(BillingManager.AD_REMOVAL_PRODUCT_ID, false);
    }

    private static SharedPreferences preferences() {
        // The file name and keys must match those the activity uses, or the checks only read the
        // defaults.
        return RuntimeEnvironment.getApplication().getSharedPreferences("doodls_app", Context.MODE_PRIVATE);
    }

    private static void acceptTerms() {
        // commit writes synchronously, so the activity started next already finds the terms
        // accepted.
        preferences().edit().putBoolean("isTermsAccept", true).commit();
    }

    private static Doodlz start() {
        ShadowDialog.reset();
        // setup drives the activity through create, start, resume and visible, so the first dialog
        // and any banner are in place on return.
        return Robolectric.buildActivity(Doodlz.class).setup().get();
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void theTermsAreAcceptedOnceAndThenTheBannerStarts() {
        Doodlz first = start();
        LinearLayout adLayout = first.findViewById(R.id.adMobLayout);
        AlertDialog terms = latestAlert();
        assertEquals("Terms & Conditions", title(terms));
        // Back must not close the terms: the dialog stays up and no banner is added until they are
        // accepted.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        assertEquals(0, adLayout.getChildCount());

        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());
        assertEquals("Privacy Policy", title(latestAlert()));
        assertTrue(latestAlert().isShowing());
        assertTrue(preferences().getBoolean("isTermsAccept", false));
        assertEquals(1, adLayout.getChildCount());
        View banner = adLayout.getChildAt(0);
        assertTrue(banner instanceof AdView);
        idle();
        float density = first.getResources().getDisplayMetrics().density;
        // The layout is 14 dp taller than the banner; for example, at density 2 a 100 px banner
        // gives a 128 px layout.
        assertEquals(banner.getHeight() + (int) (14 * density), adLayout.getHeight());

        // A second start in the same test finds the stored acceptance, so no dialog is shown and
        // the banner is added at once.
        Doodlz next = start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(((LinearLayout) next.findViewById(R.id.adMobLayout)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void termsAndPrivacyReopenAndAcceptThenOnlyCloses() {
        acceptTerms();
        Doodlz activity = start();
        activity.findViewById(R.id.termsBtn).performClick();
        AlertDialog terms = latestAlert();
        assertEquals("Terms & Conditions", title(terms));
        // Reopened terms only close on accept; no privacy dialog follows, since latestAlert is
        // still the same terms dialog.
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());
        assertSame(terms, latestAlert());

        activity.findViewById(R.id.privacyBtn).performClick();
        assertEquals("Privacy Policy", title(latestAlert()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(latestAlert().isShowing());
        // Accepting again must not add a second banner.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adMobLayout)).getChildCount());
    }

    @Test
    public void purchaseAndRefreshLeaveTheAdsWhileUnpaid() {
        acceptTerms();
        Doodlz activity = start();
        activity.findViewById(R.id.adDisableBtn).performClick();
        assertEquals(activity.getString(R.string.billing_dialog_title), title(latestAlert()));
        // Both buttons of the billing dialog are tried; with nothing owned, neither may hide a
        // view or store isAdsDisabled.
        press(AlertDialog.BUTTON_POSITIVE);
        activity.findViewById(R.id.adDisableBtn).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);

        for (int id : AD_VIEWS)
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertFalse(preferences().getBoolean("isAdsDisabled", false));
    }

    @Test
    public void anOwnedAdRemovalHidesTheAdsNowAndAtEveryStart() {
        Doodlz activity = start();
        // Ownership is set only after start, so the hiding checked below follows the negative
        // button's answer.
        BillingClient.setOwnedForTest(BillingManager.AD_REMOVAL_PRODUCT_ID, true);
        activity.findViewById(R.id.adDisableBtn).performClick();
        press(AlertDialog.BUTTON_NEGATIVE);
        for (int id : AD_VIEWS)
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertTrue(preferences().getBoolean("isAdsDisabled", false));

        // The next start shows no dialog and hides the ad views, although acceptTerms never ran in
        // this test.
        Doodlz next = start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        for (int id : AD_VIEWS)
            assertEquals(View.GONE, next.findViewById(id).getVisibility());
    }
}
