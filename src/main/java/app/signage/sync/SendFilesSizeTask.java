/*
 * Posts a JSON report through the app network manager's sendDownloadedBandwidth on a background
 * thread, serialising it there. Any exception is logged and gives false, and onPostExecute ignores
 * the result.
 */
package app.signage.sync;

import android.os.AsyncTask;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import org.json.JSONObject;

public class SendFilesSizeTask extends AsyncTask<Void, Void, Boolean> {
    private static final String tag = "d";
    private JSONObject json;

    public SendFilesSizeTask(JSONObject json) {
        this.json = json;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            isSuccess = NCSignageApp.getInstance().getNetworkManager().sendDownloadedBandwidth(json.toString());
        } catch (Exception e) {
            AppLogger.getInstance().error(tag, e.getMessage());
            e.printStackTrace();
        }
        return isSuccess;
    }
}
