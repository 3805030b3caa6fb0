package com.norroza.online.edu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Even spacing of space px around the cells of a grid (outer edges included), painted in color.
 */
class DividerGridItemDecoration(context: Context?, private val space: Int, color: Int) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    private fun spanCount(parent: RecyclerView): Int = when (val lm = parent.layoutManager) {
        is GridLayoutManager -> lm.spanCount
        is StaggeredGridLayoutManager -> lm.spanCount
        else -> 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = spanCount(parent)
        val column = position % spans
        // Every column gets the same width: space * (spans + 1) is shared among the cells.
        outRect.left = space - column * space / spans
        outRect.right = (column + 1) * space / spans
        if (position < spans) outRect.top = space
        outRect.bottom = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (paint.alpha == 0) return
        val r = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            parent.layoutManager?.getDecoratedBoundsWithMargins(child, r) ?: continue
            // Paint the four strips between the decorated bounds and the child.
            c.drawRect(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), child.top.toFloat(), paint)
            c.drawRect(r.left.toFloat(), child.bottom.toFloat(), r.right.toFloat(), r.bottom.toFloat(), paint)
            c.drawRect(r.left.toFloat(), child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), r.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}
