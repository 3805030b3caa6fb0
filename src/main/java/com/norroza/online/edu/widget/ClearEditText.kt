package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.norroza.online.edu.R

/**
 * EditText that shows a clear icon at its end while it has focus and text; a tap on the icon
 * empties the field. The end drawable set by the caller comes back when the icon is hidden.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearIcon: Drawable = ContextCompat.getDrawable(context, R.drawable.widget_clear_icon)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }
    private var iconShown = false
    private var savedEnd: Drawable? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateIcon()
            }
        })
    }

    fun isEmpty(): Boolean = text.isNullOrEmpty()

    fun isNotEmpty(): Boolean = !isEmpty()

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateIcon()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateIcon()
    }

    private fun updateIcon() {
        val show = hasFocus() && isEnabled && !isEmpty()
        if (show == iconShown) return
        val ds = compoundDrawablesRelative
        if (show) {
            savedEnd = ds[2]
            setCompoundDrawablesRelative(ds[0], ds[1], clearIcon, ds[3])
        } else {
            setCompoundDrawablesRelative(ds[0], ds[1], savedEnd, ds[3])
            savedEnd = null
        }
        iconShown = show
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (iconShown && event.action == MotionEvent.ACTION_UP) {
            val iconStart = if (layoutDirection == LAYOUT_DIRECTION_RTL) paddingStart + clearIcon.bounds.width()
            else width - paddingEnd - clearIcon.bounds.width()
            val hit = if (layoutDirection == LAYOUT_DIRECTION_RTL) event.x <= iconStart else event.x >= iconStart
            if (hit) {
                setText("")
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
