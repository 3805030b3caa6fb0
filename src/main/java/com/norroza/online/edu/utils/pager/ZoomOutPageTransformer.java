/*
 * The page leaving to the left moves normally at full size. The page coming from the right is held
 * in place and fades while growing from 0.75 to full size.
 */
package com.norroza.online.edu.utils.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 尺寸缩小  —— ZoomOutPageTransformer
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)

            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]

            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]

            // Position 0.5 gives scale 0.875 and alpha 0.5.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

            view.setAlpha(1 - position);

            // Cancels the pager's own scroll offset, so the incoming page stays put while the
            // current page slides away.
            view.setTranslationX(-position * pageWidth);

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]

            view.setAlpha(1);
        }
    }
}
