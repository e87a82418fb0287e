/*
 * Checks the SDK's subscription handling in a host app. This covers the state SubscriptionManager
 * computes for each plan, the payment page and its status check, the product list and upgrade
 * dialog, invoices, and device authorisation per account. Tests mark users as paid on the music
 * server with setPaid, either before or after signing them in. They reach screens from settings,
 * which openSettings opens through the library screen. Results are read from the manager, from the
 * dialogs and fragments, and from the requests the server recorded.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deeplink.JioSaavnSdk;
import app.ui.ApiClient;
import app.ui.DeviceManagementFragment;
import app.ui.GlobalFlags;
import app.ui.InvoiceListFragment;
import app.ui.SongJioTuneIconListener;
import app.ui.JioTuneDialogFragment;
import app.ui.LibraryFragment;
import app.ui.Media;
import app.ui.PaymentStatusPoller;
import app.ui.ProductsFragment;
import com.galsavik.media.androidsdk.proPurchase.PaymentWebViewActivity;
import app.ui.SaavnUtils;
import app.ui.SettingsFragment;
import app.ui.SubscriptionManager;
import app.ui.TierUpgradeDialog;
import music.MusicStandIn;

/** The music SDK's subscription jobs in a host app; the billing stand-in answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class MusicSubscriptionTest extends DeviceWithMusicHost {

    @Test
    public void aPaidPlanGivesTheProState() throws Exception {
        // The plan is set before sign-in, so it is already in place when the user's state is first
        // computed.
        SignageStart.music().setPaid("listener1", "tier_pro");
        host.signInAsCarrier("listener1");
        SubscriptionManager subscription = SubscriptionManager.getInstance();
        // A paid pro plan is expected to give state 3, and the product list must also have been
        // loaded.
        assertEquals(3, subscription.computeUserState(host.app));
        assertTrue(subscription.isActiveSubscriber(host.app));
        assertFalse(SubscriptionManager.products.isEmpty());
    }

    @Test
    public void freeExpiredEndedTrialAndGracePlansGiveNoPro() throws Exception {
        host.signInAsCarrier("listener1");
        // Unpaid, listener1 gives state 1.
        assertEquals(1, SubscriptionManager.getInstance().computeUserState(host.app));
        // expired, a trial past its end, a plan lapsed within its grace days
        String[] users = {"listener2", "listener3", "listener4"};
        // The states pair with the users by index: listener2 gives 5, listener3 gives 4 and
        // listener4 gives 6.
        int[] states = {5, 4, 6};
        for (int i = 0; i < users.length; i++) {
            // A logout comes before each sign-in, so only one account is signed in at a time.
            SaavnUtils.logout(host.app, "test");
            host.signInAsCarrier(users[i]);
            SubscriptionManager subscription = SubscriptionManager.getInstance();
            // The user id serves as the failure message, naming the case that failed.
            assertEquals(users[i], states[i], subscription.computeUserState(host.app));
            assertFalse(subscription.isActiveSubscriber(host.app));
            assertFalse(subscription.hasFullProAccess());
        }
    }

    @Test
    public void aTrialGivesFullAccess() throws Exception {
        // Unpaid, listener3 gives state 4 in the test above. With the trial set it is expected to
        // give 2 and full access.
        SignageStart.music().setPaid("listener3", "trial");
        host.signInAsCarrier("listener3");
        SubscriptionManager subscription = SubscriptionManager.getInstance();
        assertEquals(2, subscription.computeUserState(host.app));
        assertTrue(subscription.isActiveSubscriber(host.app));
        assertTrue(subscription.hasFullProAccess());
    }

    /** The payment page of a transaction, as its caller opens it, after the page's script reports the payment made. */
    private PaymentWebViewActivity payOnThePaymentPage(String transaction) {
        // The page body is the Base64 of a small HTML snippet, and flag 0 selects the default
        // encoding.
        PaymentWebViewActivity.paymentHtml = android.util.Base64.encodeToString("<p>Pay</p>".getBytes(), 0);
        // The transaction reference is set on the poller before the page opens, so the status
        // check asks about this transaction.
        PaymentStatusPoller.getInstance().transactionRefNumber = transaction;
        host.launch(new android.content.Intent(host.app, PaymentWebViewActivity.class));
        PaymentWebViewActivity page = (PaymentWebViewActivity) host.top();
        // The page's script bridge is called as the page would call it, reporting success. The
        // plan still depends on what billing answers.
        page.new PaymentJsBridge(page).showPaymentStatusAndCloseView("{\"txn_status\":\"SUCCESS\"}");
        return page;
    }

    @Test
    public void thePaymentPageWaitsForThePaymentToGiveThePlan() throws Exception {
        host.signInAsCarrier("listener1");
        // Here the account is marked paid only after sign-in, so the pro state can come only from
        // the check that follows the payment.
        SignageStart.music().setPaid("listener1", "tier_pro");
        PaymentWebViewActivity page = payOnThePaymentPage("TXN1");
        assertTrue(host.runUntil(20_000, () -> SubscriptionManager.getInstance().computeUserState(host.app) == 3));
        // A payment-status request must name TXN1.
        assertTrue(SignageStart.music().received("subscription.getMyJioPaymentStatus").stream()
                .anyMatch(r -> "TXN1".equals(r.params.get("transactionRefNumber"))));
        // The page is expected to close once the plan is confirmed.
        assertTrue(host.runUntil(5_000, page::isFinishing));
    }

    @Test
    public void aPaymentTheBillingDoesNotConfirmLeavesTheFreePlan() throws Exception {
        host.signInAsCarrier("listener1");
        // Without setPaid the billing keeps the account unpaid, even though the page reported
        // success.
        PaymentWebViewActivity page = payOnThePaymentPage("TXN2");
        assertTrue(host.runUntil(20_000, page::isFinishing));
        // The failure toast is expected after the page has closed.
        assertTrue(host.runUntil(5_000, () -> "The payment failed".equals(host.toast())));
        assertEquals(1, SubscriptionManager.getInstance().computeUserState(host.app));
    }

    @Test
    public void aPlanPickedFromTheProductListOpensItsUpgradeDialog() throws Exception {
        host.signInAsCarrier("listener1");
        openSettings();
        // settings_more_subs leads to the product list.
        SaavnUtils.playFromStart("settings_more_subs", null, true);
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof ProductsFragment));
        ProductsFragment products = (ProductsFragment) host.screen();
        assertEquals("tier_pro", products.products.get(0).tierId);
        // as the plan's card does when clicked
        SaavnUtils.showQueueDialog(host.top(), "pro_products_screen", products.products.get(0), null, 3, products, true, null);
        // The showQueueDialog call above is the one the plan's card makes, here for the first
        // product. The dialog is then looked up by its TierUpgradeDialog tag.
        assertTrue(host.runUntil(10_000, () -> ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("TierUpgradeDialog") instanceof TierUpgradeDialog));
        // Picking the first product, tier_pro, is expected to select the pro_monthly tier.
        assertEquals("pro_monthly", TierUpgradeDialog.selectedTier.name);
    }

    @Test
    public void aSubscriberSeesTheInvoices() throws Exception {
        SignageStart.music().setPaid("listener2", "tier_plus");
        host.signInAsCarrier("listener2");
        openSettings();
        host.top().findViewById(R.id.z3).performClick();
        // The invoice list counts as loaded once its invoices field is non-null.
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof InvoiceListFragment
                && ((InvoiceListFragment) host.screen()).invoices != null));
        assertEquals("INV-2001", ((InvoiceListFragment) host.screen()).invoices.get(0).id);
    }

    /**
     * The wait for the library is not asserted. The wait for settings at the end is what checks
     * the result.
     */
    private void openSettings() {
        JioSaavnSdk.openSdkActivity("library");
        host.runUntil(10_000, () -> host.screen() instanceof LibraryFragment);
        host.top().findViewById(R.id.toolbarSettingsButton).performClick();
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof SettingsFragment));
    }

    @Test
    public void settingsShowThePlan() throws Exception {
        host.signInAsCarrier("listener1");
        openSettings();
        // The name and the plan label sit on consecutive lines of the settings text.
        assertTrue(host.runUntil(10_000, () -> host.text().contains("Asha Rao\nFree User")));
    }

    @Test
    public void aSubscriberAuthorisesThisDeviceAndRemovesAnotherFromTheList() throws Exception {
        MusicStandIn music = SignageStart.music();
        music.setPaid("listener1", "tier_pro");
        host.signInAsCarrier("listener1");
        // Signing in as a paid listener1 must lead to an addDevice request without any further
        // step.
        assertTrue(host.runUntil(10_000, () -> !music.received("subscription.addDevice").isEmpty()));
        openSettings();
        host.top().findViewById(R.id.devicesRow).performClick();
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof DeviceManagementFragment
                && ((DeviceManagementFragment) host.screen()).devices != null));
        DeviceManagementFragment devices = (DeviceManagementFragment) host.screen();
        assertEquals("Living room tablet", devices.devices.get(0).name);
        assertEquals(2, devices.devices.size());
        // a row drawn for this device, then reused for the tablet, removes the tablet
        View row = devices.adapter.getView(0, devices.adapter.getView(1, null, devices.deviceList), devices.deviceList);
        assertTrue(row.findViewById(R.id.deauthorizeButton).isClickable());
        row.findViewById(R.id.deauthorizeButton).performClick();
        host.run(500);
        // The positive button of the latest dialog confirms the removal.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(host.runUntil(10_000, () -> !music.received("subscription.removeDevice").isEmpty()));
        // The removal request must carry the tablet's id, tablet-7.
        assertEquals("tablet-7", music.received("subscription.removeDevice").get(0).params.get("id"));
        // The list drops to one device once the removal is done.
        assertTrue(host.runUntil(10_000, () -> devices.devices.size() == 1));
    }

    @Test
    public void aDeviceIsAuthorisedOnlyUnderTheAccountsDeviceLimit() throws Exception {
        MusicStandIn music = SignageStart.music();
        music.setPaid("listener2", "tier_plus");
        music.setPaid("listener1", "tier_pro");
        // listener2 goes first. Each pass signs in, fetches the launch data again and checks
        // GlobalFlags.enabled before logging out.
        for (String user : new String[] {"listener2", "listener1"}) {
            host.signInAsCarrier(user);
            host.run(2000);
            SaavnUtils.fetchLaunchData(host.app, true, "test");
            host.run(2000);
            // listener2's one device is already on the account
            assertEquals(user.equals("listener1"), GlobalFlags.enabled);
            SaavnUtils.logout(host.app, "test");
        }
        // An add request for listener2 is still expected, even though its device was left
        // unauthorised.
        assertTrue(music.received("subscription.addDevice").stream().anyMatch(r -> "listener2".equals(r.user)));
    }

    @Test
    public void aPlusUserOnADeviceOverTheLimitGetsTheDeviceLimitDialogForACallerTune() throws Exception {
        SignageStart.music().setPaid("listener2", "tier_plus");
        host.signInAsCarrier("listener2");
        host.run(2000);
        // After sign-in, enabled must be false for listener2.
        assertFalse("listener2's one device is already on the account", GlobalFlags.enabled);
        JioSaavnSdk.openSdkActivity("library");
        host.runUntil(10_000, () -> host.screen() instanceof LibraryFragment);
        // S1 is fetched by id to give the caller-tune button a song.
        Media song = ApiClient.getSongsByIds(host.app, "S1").get(0);
        // the song's caller-tune button
        new SongJioTuneIconListener(0, song).onClick(null);
        // The SongJioTuneIconListener above is clicked with a null view. The dialog's adapter must
        // then have a selected item before its action is pressed.
        assertTrue(host.runUntil(10_000, () -> JioTuneDialogFragment.instance.adapter != null
                && JioTuneDialogFragment.instance.adapter.selectedItem != null));
        JioTuneDialogFragment.actionText.performClick();
        host.run(500);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must be titled Device limit reached.
        assertEquals("Device limit reached", ((android.widget.TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        // No caller-tune request may have been recorded for listener2.
        assertTrue(SignageStart.music().received("jiotune.setJioTune").stream().noneMatch(r -> "listener2".equals(r.user)));
    }
}
