package com.norroza.online.edu.widget.mzbanner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import unnamed.ViewBinder
import unnamed.ViewHolderFactory

/**
 * Image banner: a ViewPager that turns to the next page every few seconds (start/pause) and loops
 * round, with a row of dots for the current page. Each page's view comes from a ViewBinder made by
 * the given factory. A negative viewPager.pageMargin lets the neighbouring pages show at the sides.
 */
class MZBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnPageClickListener {
        fun onPageClick(view: View?, position: Int)
    }

    val viewPager: ViewPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private val handler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    private val delay = 3000L
    private var data: List<*> = emptyList<Any>()
    private var factory: ViewHolderFactory<*>? = null
    private var pageClickListener: OnPageClickListener? = null
    private var running = false

    private val turn = object : Runnable {
        override fun run() {
            if (!running || data.size < 2) return
            viewPager.currentItem = viewPager.currentItem + 1
            handler.postDelayed(this, delay)
        }
    }

    init {
        clipChildren = false
        viewPager.clipChildren = false
        viewPager.clipToPadding = false
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        indicator.gravity = Gravity.CENTER
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            bottomMargin = (8 * density).toInt()
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectDot(realPosition(position))
            }
        })
    }

    fun setIndicatorVisible(visible: Boolean) {
        indicator.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTransfomer(transformer: ViewPager.PageTransformer) {
        viewPager.setPageTransformer(false, transformer)
    }

    fun setBannerPageClickListener(listener: OnPageClickListener) {
        pageClickListener = listener
    }

    /**
     * Shows data, one page per item, each built by a binder from factory.
     */
    fun setPages(data: List<*>, factory: ViewHolderFactory<*>) {
        this.data = ArrayList(data)
        this.factory = factory
        viewPager.adapter = BannerAdapter()
        // Start in the middle of the looped range so the user can turn both ways.
        if (data.size > 1) {
            val middle = LOOP / 2 * data.size
            viewPager.setCurrentItem(middle, false)
        }
        indicator.removeAllViews()
        val size = (6 * density).toInt()
        for (i in data.indices) {
            val dot = View(context)
            indicator.addView(dot, LinearLayout.LayoutParams(size, size).apply {
                leftMargin = size / 2
                rightMargin = size / 2
            })
        }
        selectDot(realPosition(viewPager.currentItem))
    }

    fun start() {
        pause()
        running = true
        handler.postDelayed(turn, delay)
    }

    fun pause() {
        running = false
        handler.removeCallbacks(turn)
    }

    private fun realPosition(position: Int): Int = if (data.isEmpty()) 0 else position % data.size

    private fun selectDot(index: Int) {
        for (i in 0 until indicator.childCount) {
            indicator.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == index) Color.WHITE else Color.argb(120, 255, 255, 255))
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Hold the automatic turning while the user touches the banner.
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (running) handler.removeCallbacks(turn)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (running) {
                handler.removeCallbacks(turn)
                handler.postDelayed(turn, delay)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(turn)
        super.onDetachedFromWindow()
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = if (data.size > 1) data.size * LOOP else data.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        @Suppress("UNCHECKED_CAST")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = realPosition(position)
            val binder = factory!!.createViewHolder() as ViewBinder<Any?>
            val view = binder.createView(container.context)
            binder.bindView(container.context, index, data[index])
            view.setOnClickListener { pageClickListener?.onPageClick(it, index) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    private companion object {
        const val LOOP = 500
    }
}
