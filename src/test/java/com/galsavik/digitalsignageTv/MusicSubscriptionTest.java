package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deeplink.JioSaavnSdk;
import app.ui.LibraryFragment;
import app.ui.SaavnUtils;
import app.ui.SettingsFragment;
import app.ui.SubscriptionManager;

/** The music SDK's subscription jobs in a host app; the billing stand-in answers unpaid unless a test pays. */
@RunWith(RobolectricTestRunner.class)
public class MusicSubscriptionTest extends DeviceWithMusicHost {

    @Test
    public void aPaidPlanGivesTheProState() throws Exception {
        SignageStart.music().setPaid("listener1", "tier_pro");
        host.signInAsCarrier("listener1");
        SubscriptionManager subscription = SubscriptionManager.getInstance();
        assertEquals(3, subscription.computeUserState(host.app));
        assertTrue(subscription.isActiveSubscriber(host.app));
        assertFalse(SubscriptionManager.products.isEmpty());
    }

    @Test
    public void freeAndExpiredPlansGiveNoPro() throws Exception {
        host.signInAsCarrier("listener1");
        assertEquals(1, SubscriptionManager.getInstance().computeUserState(host.app));
        SaavnUtils.logout(host.app, "test");
        host.signInAsCarrier("listener2");
        SubscriptionManager subscription = SubscriptionManager.getInstance();
        assertEquals(5, subscription.computeUserState(host.app));
        assertFalse(subscription.isActiveSubscriber(host.app));
        assertFalse(subscription.hasFullProAccess());
    }

    @Test
    public void settingsShowThePlan() throws Exception {
        host.signInAsCarrier("listener1");
        JioSaavnSdk.openSdkActivity("library");
        host.runUntil(10_000, () -> host.screen() instanceof LibraryFragment);
        host.top().findViewById(R.id.toolbarSettingsButton).performClick();
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof SettingsFragment));
        assertTrue(host.runUntil(10_000, () -> host.text().contains("Asha Rao\nFree User")));
    }
}
