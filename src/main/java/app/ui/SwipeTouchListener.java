/*
 * Turns touches on a view into horizontal fling handling through a GestureDetector. onTouch feeds
 * every event to the detector, whose GestureListener checks distance and speed. It posts the login
 * wall's slideBackTask for a rightward fling or slideForwardTask for a leftward one, 70 ms later.
 * The wall is reached by casting the listener itself to ViewContext, so this only works when the
 * instance is of that type.
 */
package app.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is returned, so the view consumes the event whenever the listener
        // handles it.
        return gestureDetector.onTouchEvent(event);
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
            public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector go on to report the fling.
            return true;
        }

        // Horizontal flings post the login wall's swipe runnables; vertical flings are ignored
        @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Offsets in pixels from the start to the end of the gesture; a positive moveX
                // means a rightward fling.
                float moveX = e2.getX() - e1.getX();
                float moveY = e2.getY() - e1.getY();
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    // Both the distance and the speed must exceed 100, so a 150-pixel move at 80
                    // pixels per second does nothing.
                    if (Math.abs(moveX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (moveX > 0) {
                            ViewContext listener = (ViewContext) SwipeTouchListener.this;
                            DeferredLoginWallFragment wall = listener.parent;
                            // When slideBackTask is set, a pending slideForwardTask is removed
                            // before the back slide is posted.
                            if (wall.slideBackTask != null) {
                                View root = wall.rootView;
                                if (root != null) {
                                    root.removeCallbacks(wall.slideForwardTask);
                                }
                            }
                            DeferredLoginWallFragment target = listener.parent;
                            target.rootView.postDelayed(target.slideBackTask, 70L);
                        } else {
                            ViewContext listener = (ViewContext) SwipeTouchListener.this;
                            DeferredLoginWallFragment wall = listener.parent;
                            Runnable swipeLeft = wall.slideForwardTask;
                            // Removing the pending forward slide first means repeated left flings
                            // leave one post rather than a queue of them.
                            if (swipeLeft != null) {
                                View root = wall.rootView;
                                if (root != null) {
                                    root.removeCallbacks(swipeLeft);
                                }
                            }
                            DeferredLoginWallFragment target = listener.parent;
                            target.rootView.postDelayed(target.slideForwardTask, 70L);
                        }
                    }
                } else if(Math.abs(moveY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // vertical swipes trigger nothing
                }
                // true is returned for every fling that gets here without an exception, including
                // vertical and short ones; a failed cast or a missing wall returns false.
                result = true;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        public GestureListener() {

        }

    }


    public final GestureDetector gestureDetector;
    /**
     * Minimum fling distance in pixels and minimum speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

}
