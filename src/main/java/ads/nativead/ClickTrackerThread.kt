/*
 * Runs the given tracker's fireClickTrackers on its own thread, apart from the caller's thread.
 */
package ads.nativead

class ClickTrackerThread(private val tracker: NativeAdTracker) : Thread() {
    override fun run() {

        tracker.fireClickTrackers()


    }
}
