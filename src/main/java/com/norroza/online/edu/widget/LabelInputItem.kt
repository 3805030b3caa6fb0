/*
 * A labelled single-row form field: a caption TextView on the left and a ClearEditText filling the
 * rest, both built in code and configured from XML attributes. Each property setter writes
 * straight through to one of the two child views, so the views must exist before any property is
 * assigned. The text watcher feeds typed text back into value and then notifies onValueChanged,
 * while assigning value from code rewrites the field only when the text actually differs.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.norroza.online.edu.R
import unnamed.AppConfig
import unnamed.DensityUtil
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.txtNotNull

/**
 *  label  input
 *
 */
class LabelInputItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var label: TextView
    /**
     * Readable from outside so callers can reach the edit field directly, but only this class can
     * replace the instance.
     */
    lateinit var input: ClearEditText
        private set
    var onValueChanged: ((String) -> Unit)? = null
    /**
     * Changing this only re-renders the label from the current key; the input is untouched.
     */
    var require: Boolean = true
        set(value) {
            field = value
            // For key "Name" with require true, the label becomes "* Name" with just the asterisk
            // colored by AppConfig.COLOR_ERR.
            label.text = if (require) SpanStringUtils.setTextColor("* $key", "*", AppConfig.COLOR_ERR) else key
        }
    /**
     * When true, a trailing drawable sized to its minimum width and height is placed at the end of
     * the input; when false, all compound drawables on the input are cleared.
     */
    var choice: Boolean = false
        set(value) {
            field = value
            if (choice) {
                val drawable = ResourcesCompat.getDrawable(context.resources, R.mipmap.btn_zk, null)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                input.setCompoundDrawablesRelative(null, null, drawable, null)
            } else {
                input.setCompoundDrawablesRelative(null, null, null, null)
            }
        }
    var key: String = ""
        set(value) {
            field = value
            // Uses the current require flag, so during init the label first shows the asterisk
            // form (require defaults to true) until the require attribute is applied a few lines
            // later.
            label.txtNotNull(if (require) SpanStringUtils.setTextColor("* $key", "*", AppConfig.COLOR_ERR) else key)
        }
    /**
     * A null assignment is stored, but the getter always returns "" in its place.
     */
    var value: String? = ""
        get() = field ?: ""
        set(value) {
            field = value
            // Skipping the write when the text already matches keeps the watcher's own assignment
            // from setting the same text again and triggering itself in a loop.
            if (value != input.text?.toString() ?: "") {
                input.txtNotNull(field)
            }
        }
    var hints: String = ""
        set(value) {
            field = value
            input.hint = value
        }
    var editable: Boolean = true
        set(value) {
            field = value
            input.isFocusable = editable
            input.isFocusableInTouchMode = editable
        }
    var maxLength = 200
        set(value) {
            field = value
            // Replaces every existing input filter with a single length filter.
            input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }

    /**
     * The label and input are created and added before any attribute is read, because the property
     * setters dereference both views.
     */
    init {
        isClickable = true
        isFocusable = true
        orientation = HORIZONTAL
        val padding = DensityUtil.dp2px(context, 10f)
        val paddingHalf = padding / 2
        setPadding(padding, paddingHalf, padding, paddingHalf)
        initLabel(paddingHalf)
        initInput(paddingHalf)
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 35f)))
        addView(input, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Attributes are read by position in the LabelInputItem styleable array, so each index
        // must follow that array's declaration order.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LabelInputItem)
        key = typedArray.getString(4) ?: ""
        value = typedArray.getString(1) ?: ""
        hints = typedArray.getString(3) ?: ""
        require = typedArray.getBoolean(6, false)
        choice = typedArray.getBoolean(0, false)
        editable = typedArray.getBoolean(2, true)
        maxLength = typedArray.getInteger(5, 200)
        typedArray.recycle()

        minimumHeight = DensityUtil.dp2px(context, 45f)
        gravity = Gravity.CENTER_VERTICAL

        // Registered after the attributes are applied, so the initial value from XML does not fire
        // onValueChanged.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Updates value first so a listener that reads value sees the new text.
                value = editable?.toString() ?: ""
                onValueChanged?.invoke(editable?.toString() ?: "")
            }
        })

    }

    /**
     * Disabling also makes the input non-focusable, so the user cannot type into it.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editable = enabled
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
    }

    /**
     * Sharing the listener with the input means a tap on the edit field, which would otherwise
     * consume the click, still reaches the same handler.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        input.setOnClickListener(l)
    }

    private fun initLabel(padding: Int) {
        label = TextView(context).apply {
            setTextColor(resources.getColor(R.color.base_text_color2))
            setPadding(padding, 0, padding, 0)
            textSize = 12f
            gravity = Gravity.CENTER_VERTICAL
        }

    }

    private fun initInput(padding: Int) {
        input = ClearEditText(context).apply {
            setTextColor(resources.getColor(R.color.base_text_color3))
            textSize = 12f
            setBackgroundResource(R.drawable.round_view_bg)
            gravity = Gravity.END
            setPadding(padding, 0, padding, 0)
        }
    }
}
