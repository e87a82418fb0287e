/*
 * On a tap of the profile image, builds a user_image analytics event for a logged-in user. In
 * every case it then sends the profile click stat through the host fragment's activity.
 */
package app.ui;

import android.view.View;

public class ProfileClickListener implements View.OnClickListener {
    public final LibraryFragment profileHost;
    public ProfileClickListener(LibraryFragment libraryFragment) {
        this.profileHost = libraryFragment;
    }
    @Override
    public void onClick(View v) {
        BaseFragment fehost = profileHost;
        if (SaavnUtils.isLoggedIn()) {
            new AnalyticsEvent().setEntity("","user_image","button","",null);
        }

        String link = "android:my_music:profile::click;";
        StatsTracker.sendEvent( fehost.activity, link, null, null);
    }
}
