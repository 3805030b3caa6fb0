/*
 * Supplies ViewPager pages built as TextViews, one per string, in the secondary text colour from
 * AppConfig. The page view is itself the key object returned from instantiateItem. That is why
 * isViewFromObject compares by identity and destroyItem removes the object as a View.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.Color
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import unnamed.AppConfig

/*文字列表页适配*/
class StringPagerAdapter(private val mListViews: List<String>) : PagerAdapter() {
    private val current = -1

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return mListViews.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = TextView(container.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        view.text = mListViews[position]
        container.addView(view)
        return view
    }

    override fun getItemPosition(obj: Any): Int {
        // Reports every page as gone, so notifyDataSetChanged rebuilds all pages from the list.
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * No page state is saved or restored; pages are always rebuilt from mListViews.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
    override fun saveState(): Parcelable? {
        return null
    }

    override fun startUpdate(view: View) {}
}
