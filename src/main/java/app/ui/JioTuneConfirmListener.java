/*
 * On confirmation, shows the tune request toast and then requests the tune for the host card's
 * selected item, which must be an ArtistItem or the casts fail.
 */
package app.ui;

import com.galsavik.digitalsignageTv.R;
public class JioTuneConfirmListener implements ActionCallback {

    public final JioTuneCard host;

    public JioTuneConfirmListener(JioTuneCard jioTuneCard) {
        this.host = jioTuneCard;
    }

    @Override
    public void onDone() {
        SaavnUtils.showToast("",SaavnUtils.getStringResource(R.string.jio_tune_request_message), 0, SaavnUtils.toastDuration);
        JioTuneManager.requestSetTune(host.selectedItem, (ArtistItem) host.selectedItem, ((ArtistItem) host.selectedItem).tuneCode, ((ArtistItem) host.selectedItem).artistId,"","","","","0","1");
    }
}
