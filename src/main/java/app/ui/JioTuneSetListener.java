/*
 * Click handler for a "Set" button on a row. It first records an analytics event that carries the
 * 1-based row position, the entity id and, for artists, the vcode. A logged-out user only gets a
 * toast, and only while SaavnActivity.D exists. For a logged-in ArtistItem it shows the queue
 * dialog when the remaining limit is 0 or less and plus access is absent. Otherwise it shows the
 * blocked dialog when tunes are blocked, or else shows a request toast and calls
 * JioTuneManager.requestSetTune. Logged-in clicks on non-artist items stop after the analytics
 * event.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;

import com.galsavik.media.androidsdk.SaavnActivity;

import org.json.JSONException;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class JioTuneSetListener implements View.OnClickListener {
    public final int position;
    public final MediaEntity item;
    public final SectionItem playable;

    public JioTuneSetListener(ArtistViewHolder artistViewHolder, int position, SectionItem item2, MediaEntity item) {
        this.position = position;
        this.playable = item2;
        this.item = item;
    }

    @Override
    public void onClick(View arg0) {
		AnalyticsEvent event = new AnalyticsEvent();
		event.eventType = "android:click";
		String entityName = "Set";
		event.setEntity(entityName, StringUtils2.toIdentifier(entityName),
			   "button", String.valueOf(position + 1),null);
		event.setModuleFromItem(playable);
		JSONObject extra = new JSONObject();
		try {
			extra.put("entity_id", item.getId());
			// Only an ArtistItem carries a vcode; other types are logged without it.
			if (item instanceof ArtistItem) {
				extra.put("vcode", ((ArtistItem) item).vcode);
			}
			event.extraInfo = extra.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The event becomes the current source before any branch below, so it is recorded even
		// when the user is not logged in.
		SaavnActionHelper.updateCurrentSource(event);
        MediaEntity _item = item;
        int sdkVersion = SaavnUtils.sdkVersion;
        if (!JioSaavnSdk.isLoggedIn()) {
            if (SaavnActivity.D != null) {
                // The message depends on whether a login is already in progress.
                String toastMsg = JioSaavnSdk.loginInProgress ?
                        "Please wait while we are processing your login..."
                        : "Please log in via Jio 4G to access this feature";
                SaavnUtils.showToast("", toastMsg, 1, 0);
            }
        } else if (_item instanceof ArtistItem) {
            // Both conditions must hold to divert to the queue dialog; plus access bypasses the
            // limit check entirely.
            if (JioTuneManager.remainingLimit <= 0 && !SubscriptionManager.getInstance().hasPlusAccess()) {
				SaavnUtils.showQueueDialog(SaavnActivity.D, "set jiotune", null, event,
						3,
						SaavnUtils.getCurrentFragment(SaavnActivity.D),
						true, _item);
			} else if (ApiClient.isJioTuneBlocked()) {
                // show blocked dialog
                TuneDialogFragment frag = new TuneDialogFragment();
                frag.item = _item;
                FragmentManager ft = ((SaavnActivity)SaavnActivity.D).N();
                frag.show(ft, TuneDialogFragment.class.getSimpleName());
            } else {
                ArtistItem artistToSkip = null;
                JioSaavnSdk.isEnglish();
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.jiotuneRequestMessage), 0, SaavnUtils.toastDuration);
                Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.D);
                // Stay empty unless the current fragment is a MenuDetailsFragment with a non-null
                // section.
                String skipArtistId = "";
                String skipArtistName = "";
                if (currentFragment instanceof MenuDetailsFragment) {
                    MenuDetailsFragment sdkFragment = (MenuDetailsFragment) currentFragment;
                    artistToSkip = sdkFragment.section;
                    if (artistToSkip != null) {
                        skipArtistId = artistToSkip.artistId;
                        // The artist name is passed with HTML removed.
                        skipArtistName = StringUtils2.stripHtml(artistToSkip.artistName);
                    }
                }
                // The item is passed both as itself and cast to ArtistItem, with its vcode and
                // artist id taken from that cast.
                JioTuneManager.requestSetTune(_item, ((ArtistItem) _item), 
                        ((ArtistItem) _item).vcode, ((ArtistItem) _item).artistId,
                        "", "", skipArtistId, skipArtistName, "0", "0");
            }
        }
    }

}
