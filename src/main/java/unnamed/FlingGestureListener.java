/*
 * Turns horizontal fling and scroll gestures into left or right swipe callbacks. Both overrides
 * apply the same three checks. Horizontal travel from the down event must exceed 100 pixels, the
 * horizontal velocity or scroll step must exceed 100, and the gesture must not be more vertical
 * than horizontal. Until a listener is set, both methods hand the gesture back to the base class.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 描    述：检测用户动作
 */

public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Stays null until setOnFlingListener is called.
     */
    private OnSwipeListener flingListener;

    public void setOnFlingListener(OnSwipeListener listener) {
        this.flingListener = listener;
    }

    public interface OnSwipeListener {
        void onSwipeLeft();
        void onSwipeRight();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(flingListener == null) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();

        // Example: x1 = 400 and x2 = 250 give a travel of 150, so with velocityX = -800 this
        // branch is taken.
        if(Math.abs(x1- x2) > 100 && Math.abs(velocityX) > 100) {
            // A mostly vertical gesture is still consumed by returning true, but no swipe callback
            // fires.
            if(Math.abs(x1-x2) < Math.abs(y1-y2)) {
                return true;
            }
            if(x1 > x2) { // Right to left
                flingListener.onSwipeLeft();
            } else {
                flingListener.onSwipeRight();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(flingListener == null) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        float x1 = e1.getX();
        float x2 = e2.getX();
        float y1 = e1.getY();
        float y2 = e2.getY();

        // distanceX is the scroll amount Android reports for this single scroll event, not the
        // total travel from e1.
        if(Math.abs(x1- x2) > 100 && Math.abs(distanceX) > 100) {
            if(Math.abs(x1-x2) < Math.abs(y1-y2)) {
                return true;
            }
            if(x1 > x2) { // Right to left
                flingListener.onSwipeLeft();
            } else {
                flingListener.onSwipeRight();
            }
            return true;
        }
        return false;
    }


}
