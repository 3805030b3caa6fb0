/*
 * Scales each page by one minus its distance from centre, never below sideScale. The centred page
 * is full size, and any page more than 0.2 of a page away sits at 0.8.
 */
package com.norroza.online.edu.utils.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer2 implements ViewPager.PageTransformer {
    /**
     * Static and non-final, so one change applies to every instance.
     */
    private static float sideScale = 0.8f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            view.setScaleX(sideScale);
            view.setScaleY(sideScale);
        } else if (position <= 1) {
            float scale = Math.max(sideScale, 1 - Math.abs(position));
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            view.setScaleX(sideScale);
            view.setScaleY(sideScale);
        }
    }
}
