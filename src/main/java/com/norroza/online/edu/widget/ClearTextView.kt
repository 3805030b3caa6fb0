package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norroza.online.edu.R

/**
 * TextView (used for picked values such as dates) that shows a clear icon at its end while it has
 * text; a tap on the icon empties it instead of performing the click.
 */
class ClearTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val clearIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.widget_clear_icon)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        compoundDrawablePadding = (4 * resources.displayMetrics.density).toInt()
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateIcon()
            }
        })
        updateIcon()
    }

    fun isEmpty(): Boolean = text.isNullOrEmpty()

    private fun updateIcon() {
        val ds = compoundDrawablesRelative
        setCompoundDrawablesRelative(ds[0], ds[1], if (isEmpty()) null else clearIcon, ds[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEmpty()) {
            val iconStart = width - paddingEnd - clearIcon.bounds.width()
            if (event.x >= iconStart) {
                if (event.action == MotionEvent.ACTION_UP) text = ""
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
