package com.norroza.online.edu.widget.mzbanner.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Page transformer for pagers that show their neighbours: the middle page is at full height, the
 * pages beside it are shrunk vertically.
 */
class ScaleYTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val scale = if (position < -1 || position > 1) MIN_SCALE
        else MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
        page.scaleY = scale
    }

    private companion object {
        const val MIN_SCALE = 0.9f
    }
}
