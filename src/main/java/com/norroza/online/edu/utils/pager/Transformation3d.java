/*
 * Shrinks pages toward 85% and turns them about the vertical axis by 45 degrees per page of
 * distance. Pages just left of centre turn one way, while those to the right, however far, turn
 * the other.
 */
package com.norroza.online.edu.utils.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 3D翻转  —— Transformation3d
 */
public class Transformation3d implements ViewPager.PageTransformer{
    // 当前view就要变小，同时前一个或后一个出现
    @Override
    public void transformPage(View page, float position) {
        // Position 0.1 gives scale 0.9 and a 4.5 degree turn; from 0.15 outward the scale stays at
        // 0.85.
        float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
        float rotate = 45 * Math.abs(position);

        // Pages a full page or more to the left are reset to normal size with no rotation.
        if (position <= -1f) {
            page.setScaleX(1);
            page.setScaleY(1);
            page.setRotationY(0f);
        } else if (position < 0) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(rotate);
        } else if (position >= 0 && position < 1) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        } else if (position >= 1) {
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        }

    }

}
