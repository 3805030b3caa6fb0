/*
 * Lays out pages of a padded ViewPager that shows its neighbours. It shifts each position by the
 * left padding's share of the content width, so the centred page sits at 0. It then scales pages
 * between maxScale at the centre and minScale at the sides. Side pages are slid inward so their
 * edges meet the centre page's edges.
 */
package com.norroza.online.edu.utils.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CoverModeTransformer implements ViewPager.PageTransformer {
    /**
     * Gap left when the centre page at maxScale and a neighbour at minScale each shrink about
     * their middle; for width 300, max 1 and min 0.8 it is (2-1-0.8)*300/2 = 30.
     */
    private float offset;
    private float viewWidth;
    private float minScale;
    private float maxScale;
    private int pageMargin;
    /**
     * Left padding divided by content width; padding 60 on each side of a 420-wide pager gives
     * 60/300 = 0.2.
     */
    private float paddingRatio;
    private ViewPager viewPager;

    public CoverModeTransformer(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override
    public void transformPage(View page, float position) {
        // Computed on the first call and cached; with no left padding it stays 0 and is recomputed
        // every call.
        if (paddingRatio == 0) {
            if (viewPager == null) {
                // Takes the page's parent as the pager.
                viewPager = (ViewPager) page.getParent();
            }
            float paddingLeft = viewPager.getPaddingLeft();
            float paddingRight = viewPager.getPaddingRight();
            paddingRatio = paddingLeft / (viewPager.getMeasuredWidth() - paddingLeft - paddingRight);
        }

        float curPosition = position - paddingRatio;
        if (viewWidth == 0) {
            viewWidth = page.getWidth();
            offset = (2 - maxScale - minScale) * viewWidth / 2;
        }

        if (curPosition <= -1) {
            page.setTranslationX(offset + pageMargin);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        } else if (curPosition <= 1) {
            // Scale grows linearly from minScale at distance 1 to maxScale at 0; with min 0.8, max
            // 1 and curPosition 0.5 it is 0.9.
            float scaleFactor = (maxScale - minScale) * Math.abs(1 - Math.abs(curPosition));
            // At curPosition -1 this equals offset, matching the outer branch, so movement is
            // continuous across the boundary.
            float translationValue = -offset * curPosition;
            if (curPosition <= -0.5) {
                page.setTranslationX(translationValue + pageMargin * Math.abs(Math.abs(curPosition) - 0.5f) / 0.5f);
            } else if (curPosition <= 0.0f) {
                page.setTranslationX(translationValue);
            } else if (curPosition >= 0.5) {
                page.setTranslationX(translationValue - pageMargin * Math.abs(Math.abs(curPosition) - 0.5f) / 0.5f);
            } else {
                page.setTranslationX(translationValue);
            }
            page.setScaleX(minScale + scaleFactor);
            page.setScaleY(minScale + scaleFactor);
        } else {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-offset - pageMargin);
        }
    }
}
