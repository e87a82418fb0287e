/*
 * Implements the ad event tracker callback by logging its targeting map with the current time in
 * milliseconds and then posting a Runnable to the shared AdManager handler; the callback that
 * carries a VastErrorCode does nothing.
 */
package app.ui;

import java.util.HashMap;

public class DfpTrackingParam implements AdEventTracker {
    public HashMap<String, Object> mTargettingParameters = new HashMap<String, Object>();


    @Override
    public void onEvent(){
        // The map is a public field that can be set to null from outside, and a null map skips
        // both the log line and the post.
        if(mTargettingParameters == null){
            return;
        }
        DebugLog.logInfo("daast", "Called dfp for tracking. with params " + mTargettingParameters + System.currentTimeMillis() + " " );
        AdManager.handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onEventWithData(VastErrorCode vastErrorCode) {

    }

    @Override
    public String toString() {
        // The ht and wd values are fixed literals and are not read from any field.
        return "DFPParam{" +
                ", ht=" + 300 +
                ", wd=" + 80 +
                ", mTargettingParameters=" + mTargettingParameters +
                '}';
    }
}
