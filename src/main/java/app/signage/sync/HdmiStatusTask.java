/*
 * Reports an HDMI connect or disconnect to the backend from a background thread, using the status
 * captured at construction. doInBackground calls the app network manager's sendHdmiStatus and
 * returns false on any exception. onPostExecute then logs the outcome on the main thread.
 */
package app.signage.sync;

import android.os.AsyncTask;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

public class HdmiStatusTask extends AsyncTask<Void, Void, Boolean> {
    private boolean hdmiConnected;
    private final String tag = getClass().getName();

    public HdmiStatusTask(boolean hdmiStatus) {
        this.hdmiConnected = hdmiStatus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        AppLogger.getInstance().debug(tag, "onPostExecute HDMI status :" + hdmiConnected + " is successfully updated : " + aBoolean);
        super.onPostExecute(aBoolean);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isSuccess = false;
        try {
            isSuccess = NCSignageApp.getInstance().getNetworkManager().sendHdmiStatus(hdmiConnected);
            AppLogger.getInstance().debug(tag, "HDMI status :" + hdmiConnected + " updated is successful: " + isSuccess);
        } catch (ApiClient.ApiException e) {
            AppLogger.getInstance().error(tag, e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            AppLogger.getInstance().error(tag, e.getMessage());
            e.printStackTrace();
        }
        // false covers both a failed request and a caught exception; the result does not tell them
        // apart.
        return isSuccess;
    }
}
