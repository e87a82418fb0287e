package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ModalDismissListener implements View.OnClickListener
{

    public final MediaCardHolder screen;

    @Override
    public void onClick(final View view)
    {
        // Reorder mode is turned off only when the holder shows details and a PlaylistScreenFragment is
        // in front; otherwise the click does nothing.
        if (screen.showDetails)
        {
            final Fragment fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            if (fragment instanceof PlaylistScreenFragment)
            {
                ((PlaylistScreenFragment) fragment).toggleReorder(false);
            }
        }
    }

    public ModalDismissListener(MediaCardHolder fragment)
    {
        screen = fragment;
    }
}
