/*
 * Base for loading-spinner drawables whose frames are driven by ValueAnimators. A subclass
 * supplies the animators through createAnimators and paints each frame in drawFrame with the
 * shared paint, and draw just forwards to it. start builds the animator list once, attaches any
 * listeners registered in updateListeners and starts them. stop strips every listener and ends the
 * animators, so a listener must sit in the map to survive a stop/start cycle. Bounds and alpha are
 * only recorded in fields for subclasses to read.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AnimatedLoadingDrawable extends Drawable implements Animatable {
    /**
     * Shared zero-size rectangle used as the bounds until the first onBoundsChange, so bounds is
     * never null.
     */
    public static final Rect emptyRect = new Rect();
    public ArrayList<ValueAnimator> animators;
    /**
     * Listeners keyed by their animator; start re-adds them on every start because stop removes
     * all of them.
     */
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap();
    public int alpha = 255;
    public Rect bounds = emptyRect;
    public Paint paint;
    /**
     * Set on the first start so createAnimators runs once; if it returned null, later start calls
     * do nothing.
     */
    public boolean started;

    public abstract void drawFrame(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, this.paint);
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public int getOpacity() {
        return -1;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Copies the four edges into a fresh Rect so later changes to the caller's rectangle do
        // not alter the stored bounds.
        this.bounds = new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public boolean isRunning() {
        // Reports only the first animator's state; an empty or missing list gives false.
        if (this.animators == null) {
            return false;
        }
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            // Before start, animators is still null, which is handled above.
            return ((ValueAnimator) it.next()).isRunning();
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void start() {
        if (!this.started) {
            this.animators = createAnimators();
            this.started = true;
        }
        if (this.animators != null) {
            // only the first animator is checked to tell whether the set is already running
            Iterator it = this.animators.iterator();
            if (it.hasNext() && ((ValueAnimator) it.next()).isStarted()) {
                return;
            }
            // Each animator gets its mapped listener before it starts, so the listener sees its
            // updates from the first frame.
            for (int i = 0; i < this.animators.size(); i++) {
                ValueAnimator animator = this.animators.get(i);
                ValueAnimator.AnimatorUpdateListener listener = this.updateListeners.get(animator);
                if (listener != null) {
                    animator.addUpdateListener(listener);
                }
                animator.start();
            }
            // Requests a redraw so the first frame appears at once.
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (this.animators != null) {
            Iterator it = this.animators.iterator();
            while (it.hasNext()) {
                ValueAnimator animator = (ValueAnimator) it.next();
                if (animator != null && animator.isStarted()) {
                    // Removing listeners before end() keeps the final jump to the end value from
                    // reaching them.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public AnimatedLoadingDrawable() {
        this.paint = new Paint();
        // -1 is 0xFFFFFFFF, opaque white; subclasses can recolor through the public paint field.
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }
}
