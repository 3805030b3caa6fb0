/*
 * Builds a single form row in code: a label TextView pinned to the start and a content TextView
 * pinned to the end, both vertically centred. Both the labelStr and require setters re-render the
 * label text, adding a red asterisk prefix when the field is required. The initial label, content
 * and required flag come from the PublishExamItem styleable attributes, which are read only after
 * both views exist. addChild places an extra view at the end and, when content is set, rearranges
 * the row so the content sits below the label.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig
import unnamed.DensityUtil
import unnamed.txtNotNull

/**
 * 考试发布卡 item
 */
@SuppressLint("ResourceType")
class PublishExamItem : RelativeLayout {

    private lateinit var label: TextView
    private lateinit var tvContent: TextView


    var labelStr: String = ""
        set(labelStr) {
            field = labelStr
            label.txtNotNull(if (require) SpanStringUtils.setTextColor("* $labelStr", "*", AppConfig.colorRed) else labelStr)
        }
    /**
     * Reading never yields null: a null field reads back as an empty string. The setter writes to
     * tvContent only when the text differs from what it already shows.
     */
    var content: String? = ""
        get() {
            if (field == null) return ""
            return field
        }
        set(content) {
            field = content
            if (content != (tvContent.text?.toString() ?: "")) tvContent.txtNotNull(content)
        }
    var editable = true
    var require = true
        set(must) {
            field = must
            label.text = if (must) {
                SpanStringUtils.setTextColor("* $labelStr", "*", AppConfig.colorRed)
            } else {
                labelStr
            }
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editable = enabled
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * mid is 10dp in pixels; the row is padded by mid horizontally and by half of it vertically.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        minimumHeight = DensityUtil.dp2px(context, 40f)
        val mid = DensityUtil.dp2px(context, 10f)
        setPadding(mid, mid / 2, mid, mid / 2)

        label = TextView(context)
        // The fixed id 1 is what addChild's BELOW rule refers to.
        label.id = 1
        label.setTextColor(Color.parseColor(AppConfig.colorBlack))
        label.setPadding(mid / 2, 0, mid / 2, 0)
        label.gravity = Gravity.NO_GRAVITY
        label.textSize = 12f


        tvContent = TextView(context)
        tvContent.id = 2
        tvContent.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        tvContent.textSize = 12f
        tvContent.gravity = Gravity.NO_GRAVITY
        tvContent.setPadding(mid / 2, 0, mid / 2, 0)
        tvContent.setBackgroundColor(Color.parseColor(AppConfig.colorWhite))

        var rl = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // -1 is RelativeLayout.TRUE, marking the rule as active.
        rl.addRule(ALIGN_PARENT_START, -1)
        rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)

        addView(label, rl)

        rl = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rl.addRule(ALIGN_PARENT_END, -1)
        rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)

        addView(tvContent, rl)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PublishExamItem)
        // Index 0 is the content, 1 the label and 2 the required flag, which defaults to false.
        // labelStr is set before require so that the require setter renders the final label text.
        labelStr = ta.getString(1) ?: ""
        content = ta.getString(0) ?: ""
        require = ta.getBoolean(2, false)
        ta.recycle()
    }

    override fun onViewAdded(
        child: View?,
    ) {
        super.onViewAdded(child)
        super.requestLayout()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
    }

    fun addChild(view:View) {
        var rl = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rl.addRule(ALIGN_PARENT_END, -1)
        rl.addRule(RelativeLayout.CENTER_VERTICAL, -1)
        this@PublishExamItem.addView(view, rl)
        // With non-empty content, the content view moves below the label (id 1) and the label is
        // pinned to the top, while the added view stays end-aligned and centred.
        if (content?.isNotEmpty() == true) {
            view.isClickable = true
            view.isFocusable = true
            rl = tvContent.layoutParams as LayoutParams
            rl.removeRule(ALIGN_PARENT_END)
            rl.removeRule(RelativeLayout.CENTER_VERTICAL)
            rl.addRule(RelativeLayout.BELOW, 1)
            rl = label.layoutParams as LayoutParams
            rl.removeRule(RelativeLayout.CENTER_VERTICAL)
            rl.addRule(ALIGN_PARENT_TOP, -1)

        }
    }
}
