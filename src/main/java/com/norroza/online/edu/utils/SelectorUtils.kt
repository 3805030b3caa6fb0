/*
 * Builds a StateListDrawable that shows one drawable resource while pressed and another otherwise,
 * each loaded with bounds through BitmapUtils.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.graphics.drawable.StateListDrawable

import unnamed.BitmapUtils

object SelectorUtils {
    fun createSelector(context: Context, normalResId: Int, pressedResId: Int): StateListDrawable? {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf( android.R.attr.state_pressed), BitmapUtils().getDrawableWithBounds(context, pressedResId))
        // The negated attribute matches any state in which pressed is not set.
        drawable.addState(intArrayOf(-android.R.attr.state_pressed), BitmapUtils().getDrawableWithBounds(context, normalResId))
        return drawable
    }
}
