package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider between the rows of a linear list. Built either from a drawable or colour resource
 * (a colour gives a 1 px line) or from a size in px and a colour value. orientation is
 * LinearLayoutManager.VERTICAL (lines under rows) or HORIZONTAL (lines right of items).
 */
class DividerListItemDecoration private constructor(private val orientation: Int, private val divider: Drawable, private val size: Int) : RecyclerView.ItemDecoration() {

    constructor(context: Context?, orientation: Int, resId: Int) : this(orientation, resolve(context!!, resId), sizeOf(resolve(context, resId), orientation))

    constructor(context: Context?, orientation: Int, size: Int, color: Int) : this(orientation, ColorDrawable(color), size)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, size)
        else outRect.set(0, 0, size, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.VERTICAL) {
                val top = child.bottom + params.bottomMargin + child.translationY.toInt()
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + size)
            } else {
                val left = child.right + params.rightMargin + child.translationX.toInt()
                divider.setBounds(left, parent.paddingTop, left + size, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }

    private companion object {
        fun resolve(context: Context, resId: Int): Drawable = ContextCompat.getDrawable(context, resId)!!

        fun sizeOf(d: Drawable, orientation: Int): Int {
            val s = if (orientation == LinearLayoutManager.VERTICAL) d.intrinsicHeight else d.intrinsicWidth
            return if (s > 0) s else 1
        }
    }
}
