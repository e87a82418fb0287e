package app.ui;

import com.galsavik.digitalsignageTv.R;
// Resets the fragment's icon to its default image.
public class ImageResetTask implements Runnable {
    public final AudioAdFragment viewHolder;

    public ImageResetTask(AudioAdFragment r) {
        viewHolder = r;
    }

    @Override
    public void run() {
        // Fails with NullPointerException if iconView is not yet set.
        viewHolder.iconView.setImageResource(R.drawable.default_icon);
    }
}
