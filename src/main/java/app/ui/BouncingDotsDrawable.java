/*
 * Draws three dots in a row whose sizes pulse in turn. createAnimators builds one looping animator
 * per dot, which writes its value into the shared scales array and asks for a redraw. drawFrame
 * reads that array on each frame to size each circle.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * A loading drawable with three bouncing dots shown horizontally. Dots bounce out of phase with
 * each other.
 */
public class BouncingDotsDrawable extends AnimatedLoadingDrawable {

    public float[] scales = {1, 1, 1};

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Start delays 120 ms apart put the dots out of phase, so the shrink travels from left to
        // right.
        int[] delays = {120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int dotIndex = i;
            // Each 750 ms cycle shrinks a dot from full size to 30% and back.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, .3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            ValueAnimator.AnimatorUpdateListener updateListener =
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scales[dotIndex] = (Float) animation.getAnimatedValue();
                            invalidateSelf();
                        }
                    };
            updateListeners.put(scaleAnim, updateListener);
            animators.add(scaleAnim);
        }
        return animators;
    }

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        float gap = 4;
        float availableRadius = Math.min(bounds.width(), bounds.height()) - gap * 2;
        // Three diameters plus two gaps exactly fill the shorter side. For a 100x60 box,
        // availableRadius is 60-8=52 and radius is about 8.67.
        float radius = availableRadius / 6;
        float diameter = 2 * radius;
        float startX = bounds.width() / 2 - (diameter + gap);
        float cx = startX;
        float cy = bounds.height() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // The canvas is translated before it is scaled, so each dot shrinks about its own
            // center; save and restore stop the transforms from stacking across dots.
            canvas.translate(cx + i * diameter + i * gap, cy);
            float scale = scales[i];
            canvas.scale(scale, scale);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }
}
