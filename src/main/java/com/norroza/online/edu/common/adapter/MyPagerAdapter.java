/*
 * Pages a fixed list of views in a ViewPager. Each view is tagged with its position when it is
 * instantiated, inserted at child index 0, and returned as its own key. getItemPosition uses
 * lastPosition: while it is -1, every page keeps its place. Otherwise only the page whose tag
 * matches is reported as gone and rebuilt on a notify call. The save, restore and update hooks do
 * nothing.
 */
package com.norroza.online.edu.common.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * desc   : View pager adapter
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<View> pages;
    /**
     * -1 means no page is marked for rebuilding.
     */
    private int lastPosition = -1;

    public MyPagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * 非常重要的一个方法：定义当前页面，类似于ListView的getView方法
     * ViewGroup也就是我们传入的ViewPage
     * position 页面的位置标记（从0开始）
     */
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        View view = pages.get(position);
        // getItemPosition reads this tag back to compare against lastPosition.
        view.setTag(position);
        ((ViewPager) container).addView(view, 0);
        // The view itself serves as the page key, which isViewFromObject relies on.
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        View view = (View) object;
        if (lastPosition == -1) {
            return POSITION_UNCHANGED;
        } else {
            // For example, with lastPosition 1, the view tagged 1 gets POSITION_NONE and the
            // others stay. The int cast needs the tag set in instantiateItem.
            if (lastPosition == (int) view.getTag()) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Override
    public void startUpdate(@NonNull View container) {
    }

    @Override
    public void finishUpdate(@NonNull View container) {
    }
}
