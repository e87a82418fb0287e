/*
 * Handles an item event for a RelatedArtistsFragment by acting on the flags in its state and its
 * selected Media. With flag 2 it logs a deeplink analytics event. With flag 4 it starts a
 * caller-tune request or dialog for logged-in users, and otherwise it shows a login toast. Every
 * path except the dialog one resets state to 1. For any enabled holder, the fragment's related
 * artists and sections are refreshed at the end.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class DeeplinkHandler implements EventHandler {

    /**
     * The fragment whose state, selection, activity and screen name drive each handled event.
     */
    public final RelatedArtistsFragment payload;

    public DeeplinkHandler(RelatedArtistsFragment payload) {
        this.payload = payload;
    }

    @Override
    public void handle(ItemHolder holder) {
        this.payload.handleEvent(holder);
        // A disabled holder stops right after the fragment has seen the event, with no state
        // change and no refresh.
        if (!holder.enabled) {
            return;
        }
        RelatedArtistsFragment menu = this.payload;
        Media media;
        // Flag 2 is tested first, so when both flags are set it wins over flag 4. media is
        // assigned inside the condition and is non-null in the branch.
        if (BitUtils.isSet(menu.state, 2) && (media = (Media) menu.selection.item) != null) {
            int sdkVersion = SaavnUtils.sdkVersion;
            AnalyticsEvent event = new AnalyticsEvent();
            event.setEntity("", "deeplink", "", "", media);
            event.priority = 2;
            Launcher.show(event);
            ((SaavnActivity) menu.activity).W();
            menu.state = 1;
        } else if (BitUtils.isSet(menu.state, 4) && (Media) menu.selection.item != null) {
            if (JioSaavnSdk.isLoggedIn()) {
                AnalyticsEvent event = new AnalyticsEvent();
                String vcode = JioTuneCacheManager.getInstance().getVcode((Media) menu.selection.item);
                Media current = (Media) menu.selection.item;
                if (current != null) {
                    try {
                        current.info.optJSONObject("more_info").optString("vlink");
                    } catch (Exception ignored) {
                    }
                }
                ((Media) menu.selection.item).getTitle2();
                ((Media) menu.selection.item).getAlbum();
                ((Media) menu.selection.item).getImage();
                ((Media) menu.selection.item).getId2();
                event.setScreen(menu.screenName);
                // A blank vcode opens the caller-tune dialog for the selected Media and leaves
                // state as it was. A present vcode sends the request right away and resets state
                // to 1.
                if (!StringUtils2.isNotBlank(vcode)) {
                    JioTuneDialogFragment.showDialog(JioTuneDialogFragment.getInstance((Media) menu.selection.item));
                    SaavnActionHelper.setSource(event);
                } else {
                    SaavnUtils.requestJioTune(event, (Media) menu.selection.item, false, menu);
                    ((SaavnActivity) menu.activity).W();
                    menu.state = 1;
                }
            } else {
                // A user who is not logged in gets a toast only when SaavnActivity.D is set. It
                // shows a wait message while a login is in progress and the login-required string
                // otherwise.
                if (SaavnActivity.D != null) {
                    String message;
                    if (JioSaavnSdk.loginInProgress) {
                        message = "Please wait while we are processing your login...";
                    } else {
                        message = SaavnUtils.getStringResource(R.string.loginRequiredMessage);
                    }

                    SaavnUtils.showToast("", message, 1, 0);
                }

                ((SaavnActivity) menu.activity).W();
                menu.state = 1;
            }
        } else {
            ((SaavnActivity) menu.activity).W();
            menu.state = 1;
        }
        // Reached by every enabled path, including the dialog path that left state unchanged.
        this.payload.showRelatedArtists();

        this.payload.refreshSections();
    }
}
