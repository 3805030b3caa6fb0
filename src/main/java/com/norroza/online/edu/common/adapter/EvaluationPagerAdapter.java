/*
 * Pages a fixed list of EvaluationLessonView instances in a ViewPager. Each view is tagged with
 * its position when it is instantiated, inserted at child index 0, and returned as its own key, so
 * isViewFromObject compares by identity. getItemPosition uses currentPosition: while it is -1,
 * every page keeps its place. Otherwise only the page whose tag equals currentPosition is reported
 * as gone, so a notify call rebuilds just that page. The save, restore and update hooks do
 * nothing.
 */
package com.norroza.online.edu.common.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norroza.online.edu.widget.EvaluationLessonView;

import java.util.List;

public class EvaluationPagerAdapter extends PagerAdapter {

    private List<EvaluationLessonView> lessonViews;
    /**
     * -1 means no page is marked for rebuilding.
     */
    private int currentPosition = -1;

    public EvaluationPagerAdapter(List<EvaluationLessonView> lessonViews) {
        this.lessonViews = lessonViews;
    }

    @Override
    public int getCount() {
        return lessonViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        View view = lessonViews.get(position);
        // getItemPosition reads this tag back to compare against currentPosition.
        view.setTag(position);
        ((ViewPager) container).addView(view, 0);
        // The view itself serves as the page key, which isViewFromObject relies on.
        return lessonViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView(lessonViews.get(position));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        View view = (View) object;
        if (currentPosition == -1) {
            return POSITION_UNCHANGED;
        } else {
            // For example, with currentPosition 2, the view tagged 2 gets POSITION_NONE and the
            // others stay. The int cast needs the tag set in instantiateItem.
            if (currentPosition == (int) view.getTag()) {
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
