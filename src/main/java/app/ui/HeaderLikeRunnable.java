/*
 * Updates a media card's like overlay when run. It shows the like icon only while the card's
 * showDetails flag is set and always makes the animated view visible. When showDetails is off, it
 * plays the likeIn animation on that view with an accelerating interpolator.
 */
package app.ui;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import com.galsavik.digitalsignageTv.R;

public class HeaderLikeRunnable implements Runnable {
    public final MediaCardHolder header;
    public final FrameLayout likeIcon;
    public final View animatedView;

    public HeaderLikeRunnable(MediaCardHolder mediaCardHolder, FrameLayout frameLayout, View view) {
        this.header = mediaCardHolder;
        this.likeIcon = frameLayout;
        this.animatedView = view;
    }

    @Override
    public void run() {
        if (this.header.showDetails) {
            this.likeIcon.setVisibility(View.VISIBLE);
        } else {
            this.likeIcon.setVisibility(View.GONE);
        }
        this.animatedView.setVisibility(View.VISIBLE);
        DebugLog2.info("HeaderSection", StringBuilderUtil.create("onTouch oflike7,").append(this.header.showDetails).toString());
        if (!this.header.showDetails) {
            // The animation context comes from the card's parent view, and this runs only in the
            // case where the like icon was set to GONE above.
            Animation animation = AnimationUtils.loadAnimation(this.header.parent.getContext(), R.anim.likeIn);
            animation.setInterpolator(new AccelerateInterpolator());
            this.animatedView.setAnimation(animation);
            animation.start();
        }
    }
}
