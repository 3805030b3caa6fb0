/*
 * Pages a replaceable list of views; each page is its own key. getItemPosition returns
 * POSITION_NONE for every page, so a notify call after setPages makes the pager destroy and
 * rebuild each page. The ViewGroup form of destroyItem removes the page and, for a PhotoView no
 * longer in the current list, clears it and recycles its bitmap. The older View form removes a
 * page only when there is more than one.
 */
package com.norroza.online.edu.common.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;

import java.util.List;

/**
 * desc   : View pager adapter
 */
public class MyImgPagerAdapter extends PagerAdapter {
    /**
     * Replaced by setPages; destroyItem checks this list to decide whether a bitmap may be
     * recycled.
     */
    private List<View> pages;
    private int lastPosition = -1;

    public MyImgPagerAdapter(List<View> pages) {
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
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each view is added to the container at child index 0.
        container.addView(pages.get(position), 0);
        // The view itself serves as the page key, so isViewFromObject compares by identity.
        return pages.get(position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // With a single page, this form of destroyItem leaves the view in the pager.
        if (getCount() > 1) {
            ((ViewPager) container).removeView(pages.get(position));
        }
    }

    /**
     * 替换页面列表
     * @param pages
     */
    public void setPages(List<View> pages) {
        // No notify call here; the caller must call notifyDataSetChanged for the pager to rebuild.
        this.pages = pages;
    }

    @Override
    public void finishUpdate(@NonNull View container) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Override
    public void startUpdate(@NonNull View container) {
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as gone, so each notify call rebuilds all pages.
        return POSITION_NONE;
    }

    /**
     * 销毁当前的页面
     * ViewGroup也就是我们传入的ViewPage
     * position 页面的位置标记（从0开始）
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is removed first; the bitmap steps below only run for PhotoView pages.
        container.removeView((View) object);
        if (object instanceof PhotoView) {
            PhotoView imageView = (PhotoView) object;
            Drawable drawable = imageView.getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // A PhotoView with no drawable has no bitmap to free.
            if (bitmapDrawable == null) {
                return;
            }
            Bitmap bm = bitmapDrawable.getBitmap();
            // For example, after setPages, a PhotoView that is still in the new list keeps its
            // bitmap because it will be shown again.
            if (bm != null && !bm.isRecycled() && !pages.contains(imageView)) {
                // The image is cleared first so the view never draws a recycled bitmap. Only a
                // PhotoView no longer in the page list is cleared and recycled.
                imageView.setImageResource(0);
                bm.recycle();
            }
        }
    }

}
