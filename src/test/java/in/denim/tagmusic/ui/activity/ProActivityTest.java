/*
 * Robolectric tests for the Pro upgrade screen, which is reached through the upgrade dialog's
 * positive button and then built from the intent that click records. One test makes two purchase
 * attempts: the first with no store purchase set, the second after PlayBilling is given a
 * purchase. After each attempt it expects Pro to stay off and the purchase controls to remain. The
 * other test sets the Pro flag before opening the screen and expects the purchased text instead.
 * tearDown clears the billing purchase after every test.
 */
package in.denim.tagmusic.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billing.PlayBilling;
import in.denim.tagmusic.R;
import in.denim.tagmusic.util.DialogFactory;
import in.denim.tagmusic.util.ProUtils;
import standin.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {

    /**
     * The application is shared by the ProUtils checks and the string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // setPurchase is called on the class, so a purchase stored by one test would otherwise
        // still be there when the next test runs.
        PlayBilling.setPurchase(null, null);
    }

    /** Opens the upgrade screen the way every Pro gate does: the upgrade dialog's Upgrade button. */
    private ProActivity openFromUpgradeDialog() {
        // SettingsActivity only serves as a started host for the dialog.
        Activity from = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        DialogFactory.showUpgradeDialog(from);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The click only records the intent in the shadow application. The screen is built from
        // that intent, so it receives whatever extras the dialog put on it.
        return Robolectric.buildActivity(ProActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Locked means not Pro, the purchase layout shown, the purchased text hidden and the button
     * enabled again so that a retry is possible.
     */
    private void assertLocked(ProActivity pro) {
        assertFalse(ProUtils.isPro(app));
        assertEquals(View.VISIBLE, pro.llPurchasePro.getVisibility());
        assertEquals(View.GONE, pro.tvPurchased.getVisibility());
        assertTrue(pro.btnPurchasePro.isEnabled());
    }

    @Test
    public void purchaseLeavesProLockedEvenWhenTheStoreAnswersWithAPurchase() throws Exception {
        ProActivity pro = openFromUpgradeDialog();
        // First attempt with no purchase set: the failure text must appear on screen.
        pro.btnPurchasePro.performClick();
        Start.idle();
        assertLocked(pro);
        assertTrue(Start.visibleTexts(pro.getWindow().getDecorView()).contains(app.getString(R.string.purchase_failed)));

        // Second attempt: the store now answers with a purchase for the Pro product id together
        // with a signature, yet the screen must still end up locked.
        PlayBilling.setPurchase("{\"productId\":\"in.denim.tagmusic.pro\"}", "c2lnbmF0dXJl");
        pro.btnPurchasePro.performClick();
        Start.idle();
        // Polls up to 400 times, 50 ms apart (about 20 s), running main looper tasks between
        // sleeps, until the button is enabled again. If it never is, assertLocked fails on
        // isEnabled.
        for (int i = 0; i < 400 && !pro.btnPurchasePro.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertLocked(pro);
    }

    @Test
    public void verifiedProShowsThePurchasedText() {
        // The flag is set before the screen is created, so its first layout already reflects it.
        ProUtils.setPro(app);
        ProActivity pro = openFromUpgradeDialog();
        assertEquals(View.GONE, pro.llPurchasePro.getVisibility());
        assertEquals(View.VISIBLE, pro.tvPurchased.getVisibility());
    }
}
