/*
 * Runs a looping banner on three pages held in imageViews. When the pager settles on page 0 or 2,
 * onPageScrolled moves currentIndex by one with wrap-around. refreshPageImages then reloads the
 * three pages as the previous, current and next banners and snaps back to page 1 without
 * animation. onClick reports currentIndex, not the pager position, to OnBannerClickListener.
 */
package com.norroza.online.edu.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norroza.online.edu.api.bean.response.Banner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader2;

public class HomePagerAdapter extends PagerAdapter
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ArrayList<Banner> banners;
    /**
     * The page count comes from this list, and refreshPageImages writes to indices 0 to 2, so it
     * needs three views.
     */
    private List<ImageView> imageViews;
    private Context context;
    private OnBannerClickListener bannerClickListener;
    private ViewPager viewPager;
    /**
     * Index into banners of the image shown on the middle page.
     */
    private int currentIndex;

    @Override
    public int getCount() {
        return imageViews == null ? 0 : imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = imageViews.get(position);
        // A view can only have one parent, so a reused page is detached from any old container
        // before it is added.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With one banner there is nothing to rotate.
        if (banners.size() == 1) return;

        // Only an offset of exactly 0, meaning the scroll has settled, moves the index.
        if (0 != positionOffset) return;

        // Page 1 is the middle page, so settling there means no move.
        if (position == 1) return;
        // 从后往前滑
        if (position > 1) currentIndex++;
            // 从前往后滑
        else currentIndex--;
        // Wrap-around: with 3 banners, 2 then ++ gives 3, which resets to 0; 0 then -- gives -1,
        // which becomes 2.
        if (currentIndex == -1) {
            currentIndex = banners.size() - 1;
        } else if (currentIndex == banners.size()) {
            currentIndex = 0;
        }
        refreshPageImages();

    }

    private void refreshPageImages() {
        // For example, with 3 banners and currentIndex 0, page 0 shows banner 2, page 1 shows
        // banner 0 and page 2 shows banner 1.
        if (currentIndex == 0) {
            ImageLoader2.loadRoundedImage(context, imageViews.get(0), banners.get(banners.size() - 1).getAppImage());
        } else {
            ImageLoader2.loadRoundedImage(context, imageViews.get(0), banners.get(currentIndex - 1).getAppImage());
        }
        ImageLoader2.loadRoundedImage(context, imageViews.get(1), banners.get(currentIndex).getAppImage());
        // The last banner's next neighbour wraps to banner 0.
        if (currentIndex == banners.size() - 1) {
            ImageLoader2.loadRoundedImage(context, imageViews.get(2), banners.get(0).getAppImage());
        } else if (currentIndex == 0 && banners.size() == 2) {   // 2 个 page 的特殊情况
            // With 2 banners and currentIndex 0, page 2 gets banner 1, which is size minus 1.
            ImageLoader2.loadRoundedImage(context, imageViews.get(2), banners.get(banners.size() - 1).getAppImage());
        } else {
            ImageLoader2.loadRoundedImage(context, imageViews.get(2), banners.get(currentIndex + 1).getAppImage());
        }
        // Jumping back to page 1 without animation keeps a neighbour ready on each side for the
        // next swipe.
        viewPager.setCurrentItem(1, false);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Callback interface responsible for responding to home banner click events.
     */
    public interface OnBannerClickListener {

        /**
         * position is currentIndex, an index into the banner list.
         */
        void onBannerClicked(int position);
    }

    @Override
    public void onClick(View v) {
        // Reports the banner on the middle page; with no listener set, the click is ignored.
        if (bannerClickListener != null) {
            bannerClickListener.onBannerClicked(currentIndex);
        }
    }
}
