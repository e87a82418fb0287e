/*
 * Checks the music SDK's caller-tune screens for subscribers signed in through the host's carrier
 * sign-in, with each request read back through SignageStart.music(). openCallerTunes signs a user
 * in, opens the caller-tune screen, waits for its sections and returns the first ArtistItem found.
 * The tests feed that item to the SDK's listeners and to JioTuneManager. They then check the
 * free-tune count in remainingLimit after a set, a renew and a remove. They also check the plan
 * screen shown once the free tunes are used up, and the search by name for a tune to request.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deeplink.JioSaavnSdk;
import app.ui.ArtistItem;
import app.ui.CallerTuneFragment;
import app.ui.JioTuneManager;
import app.ui.JioTuneRequestListener;
import app.ui.JioTuneSearchFragment;
import app.ui.JioTuneSetListener;
import app.ui.MediaEntity;
import app.ui.SectionItem;
import music.MusicStandIn;

/** The music SDK's caller-tune jobs in a host app, for a carrier subscriber, against the music stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicCallerTunesTest extends DeviceWithMusicHost {

    /** The caller-tune screen of the user's subscriber, loaded, and its first tune. */
    private ArtistItem openCallerTunes(String user) throws Exception {
        host.signInAsCarrier(user);
        JioSaavnSdk.openSdkActivity("jiotunes");
        // The runUntil result is not checked here; if the sections never load, the loops find
        // nothing and null is returned.
        host.runUntil(10_000, () -> host.screen() instanceof CallerTuneFragment
                && !((CallerTuneFragment) host.screen()).model.getJioTuneSections().isEmpty());
        for (SectionItem section : ((CallerTuneFragment) host.screen()).model.getJioTuneSections()) {
            // A section whose items are still null is treated as empty.
            for (MediaEntity item : section.items == null ? java.util.List.<MediaEntity>of() : section.items) {
                // The first ArtistItem across the sections, in order, is taken as the tune.
                if (item instanceof ArtistItem) {
                    return (ArtistItem) item;
                }
            }
        }
        return null;
    }

    @Test
    public void theCallerTuneScreenShowsTheTrendingTunes() throws Exception {
        ArtistItem tune = openCallerTunes("listener1");
        // The vcode of the first trending tune in the test data.
        assertEquals("700003", tune.vcode);
        assertTrue(host.text().contains("Trending Caller Tunes"));
    }

    @Test
    public void settingATuneUsesOneOfTheFreeTunes() throws Exception {
        ArtistItem tune = openCallerTunes("listener1");
        // Runs the set flow directly on the tune.
        new JioTuneSetListener(null, 0, null, tune).onClick(null);
        // remainingLimit drops to 2 once the set answer is handled.
        assertTrue(host.runUntil(10_000, () -> JioTuneManager.remainingLimit == 2));
        MusicStandIn.Received set = SignageStart.music().received("jiotune.setJioTune").get(0);
        assertEquals(tune.vcode, set.params.get("vcode"));
        // The toast text doubles as the failure message, so a mismatch shows what was actually
        // shown.
        assertTrue(host.toast(), host.toast().contains("You have used 2 of 3 Free JioTunes"));
    }

    @Test
    public void renewingAndRemovingATuneUseNone() throws Exception {
        ArtistItem tune = openCallerTunes("listener1");
        MusicStandIn music = SignageStart.music();
        // The last two flags, "1","0" here and "0","1" below, lead to the renew and the remove
        // request respectively.
        JioTuneManager.requestSetTune(tune, tune, tune.vcode, tune.getId(), "", "", "", "", "1", "0");
        assertTrue(host.runUntil(10_000, () -> !music.received("jiotune.renewJioTune").isEmpty()));
        JioTuneManager.requestSetTune(tune, tune, tune.vcode, tune.getId(), "", "", "", "", "0", "1");
        assertTrue(host.runUntil(10_000, () -> !music.received("jiotune.removeJioTune").isEmpty()));
        host.run(1000);
        // After both, the free count is still 3.
        assertEquals(3, JioTuneManager.remainingLimit);
    }

    @Test
    public void noTuneIsSetOnceTheFreeTunesAreUsedUp() throws Exception {
        // listener2 has no free tunes left.
        ArtistItem tune = openCallerTunes("listener2");
        // Counts earlier set calls so that only new ones are compared.
        int sets = SignageStart.music().received("jiotune.setJioTune").size();
        new JioTuneSetListener(null, 0, null, tune).onClick(null);
        host.run(3000);
        // The plan screen appears instead, and no further set request was sent.
        assertTrue(host.text().contains("Choose your plan"));
        assertEquals(sets, SignageStart.music().received("jiotune.setJioTune").size());
    }

    @Test
    public void aTuneToRequestIsSearchedByName() throws Exception {
        openCallerTunes("listener1");
        MusicStandIn music = SignageStart.music();
        // Opens the request-a-tune search through its listener.
        new JioTuneRequestListener(null).onClick(null);
        assertTrue(host.runUntil(10_000, () -> host.screen() instanceof JioTuneSearchFragment));
        JioTuneSearchFragment search = (JioTuneSearchFragment) host.screen();
        search.searchView.setQuery("Slow River", false);
        // Polls until the first section of the results is Top results.
        assertTrue(host.runUntil(30_000, () -> search.searchModel.items != null && !search.searchModel.items.isEmpty()
                && search.searchModel.items.get(0).getTitleText().equals("Top results")));
        assertEquals("Slow River", music.received("autocomplete.get").get(0).params.get("query"));
        // S6 is the first result for Slow River in the test data.
        assertEquals("S6", search.searchModel.items.get(0).items.get(0).getId());
    }
}
