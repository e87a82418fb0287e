/*
 * When the search view closes, this restores the caller-tune sections in the host fragment's
 * model. An empty section list starts a fetch behind a progress dialog; otherwise the model is
 * told loading has finished.
 */
package app.ui;

import androidx.appcompat.widget.SearchView;

import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.SaavnActivity;

public class SearchSubmitListener implements SearchView.OnCloseListener {
    public final CallerTuneFragment host;
    public SearchSubmitListener(CallerTuneFragment host)
    {
        super();
        this.host = host;
    }



    @Override
    public boolean onClose() {
        host.model.items = host.model.getJioTuneSections();
        // A null list matches neither fetch condition and also goes to notifyLoadFinished.
        if((host.model.items != null && (host.model.items).size() == 0)) {
            ((SaavnActivity) host.activity).showProgressDialog(SaavnUtils.getStringResource(R.string.loadingJioTunes));
            host.fetchCallerTunes();
        } else {
            host.model.notifyLoadFinished();
        }
        // Returning false lets the SearchView carry out its default close handling.
        return false;
    }
}
