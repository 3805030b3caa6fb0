/*
 * Creates preconfigured RecyclerView layout managers: plain vertical, horizontal and grid ones,
 * plus a vertical mLinearManager whose scrolling can be switched off at run time. mLinearManager
 * is an inner class, so it must be built through a LayoutManager instance, as
 * createScrollLinearManager does.
 */
package com.norroza.online.edu.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

class LayoutManager {

    fun createVerticalLayoutManager(context: Context?): LinearLayoutManager {
        val layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL, false
        )
        // Auto-measure lets a wrap_content RecyclerView size itself from its laid-out children.
        layoutManager.isAutoMeasureEnabled = true
        return layoutManager
    }

    fun createHorizontalLayoutManager(context: Context?): LinearLayoutManager {
        return LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL, false
        )
    }

    fun createGridLayoutManager(context: Context?, span: Int): GridLayoutManager {
        return GridLayoutManager(context, span)
    }

    fun createScrollLinearManager(context: Context?): mLinearManager {
        return mLinearManager(context, LinearLayoutManager.VERTICAL, false)
    }

    inner class mLinearManager : LinearLayoutManager {
        /**
         * Only the flag that matches the current orientation is consulted. For example, after
         * setVerticalScrollEnabled(false), a vertical manager reports no vertical scrolling, so
         * RecyclerView will not scroll it.
         */
        override fun canScrollHorizontally(): Boolean {
            return if (orientation == HORIZONTAL) isHorizontalScrollEnabled && super.canScrollHorizontally()
            else super.canScrollHorizontally()
        }

        override fun canScrollVertically(): Boolean {
            return if (orientation == VERTICAL) isVerticalScrollEnabled && super.canScrollVertically()
            else super.canScrollVertically()
        }

        /**
         * Both flags start true, so scrolling behaves as in LinearLayoutManager until a setter
         * turns it off.
         */
        private var isVerticalScrollEnabled = true
        private var isHorizontalScrollEnabled = true

        constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(
            context,
            orientation,
            reverseLayout
        )

        /**
         * Enables or disables vertical scroll
         *
         */
        fun setVerticalScrollEnabled(vertical: Boolean) {
            isVerticalScrollEnabled = vertical
        }

        /**
         * Enables or disables horizontal scroll
         *
         */
        fun setHorizontalScrollEnabled(horizontal: Boolean) {
            isHorizontalScrollEnabled = horizontal
        }
    }
}
