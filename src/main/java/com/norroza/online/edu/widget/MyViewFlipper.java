/*
 * Turns a ViewFlipper into a swipe-driven pager that asks a FlipperViewProvider for each new page.
 * setOnViewFlipperListener stores the provider and builds the gesture detector; until it is
 * called, touches get ViewFlipper's default handling. A swipe left or right inserts the provider's
 * view at index 0 and drops the older page, so at most two children remain. It then animates to
 * the new page, unless the flipper was empty.
 */
package com.norroza.online.edu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.norroza.online.edu.R;

import unnamed.FlingGestureListener;

/**
 * 自定义可滑动ViewFlipper
 */
public class MyViewFlipper extends ViewFlipper implements FlingGestureListener.OnSwipeListener {
    private FlipperViewProvider listener = null;
    private GestureDetector gestureDetector = null;

    public MyViewFlipper(Context context) {
        super(context);
    }

    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置Flipper监听器
     *
     * @param listener FlipperViewProvider 对象
     */
    public void setOnViewFlipperListener(FlipperViewProvider listener) {
        this.listener = listener;
        FlingGestureListener ges = new FlingGestureListener();
        ges.setOnFlingListener(this);
        // The detector is built only here, so swipe handling starts once a provider is set.
        gestureDetector = new GestureDetector(ges);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            // Once the detector exists every event is consumed and ViewFlipper's default handling
            // is skipped.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSwipeLeft() {
        if (listener != null) {
            int c = getChildCount();
            // With two children, the page on screen sits at index 0. Removing index 1 discards the
            // page shown before it, so the count is two again after the insert.
            if (c == 2) {
                removeViewAt(1);
            }
            addView(listener.getLeftView(), 0);
            // c is the child count before the insert.
            if (c != 0) {//Flipper 无子视图时不进行动画
                setInAnimation(getContext(), R.anim.left_in);
                setOutAnimation(getContext(), R.anim.left_out);
                setDisplayedChild(0);
            }
        }
    }

    @Override
    public void onSwipeRight() {
        if (listener != null) {
            int c = getChildCount();
            if (c == 2) {
                removeViewAt(1);
            }
            // Mirrors onSwipeLeft, but takes getRightView and the right_in/right_out animations.
            addView(listener.getRightView(), 0);
            if (c != 0) {
                setInAnimation(getContext(), R.anim.right_in);
                setOutAnimation(getContext(), R.anim.right_out);
                setDisplayedChild(0);
            }
        }
    }

    public interface FlipperViewProvider {
        /***
         * 获取下一个需要显示的视图
         * @return View 对象
         */
        View getLeftView();

        /***
         * 获取上一个需要显示的视图
         * @return View 对象
         */
        View getRightView();
    }

}
