/*
 * Shows one label and value pair side by side in a horizontal row. The constructor builds two
 * wrapping TextViews with different text colours, and initKeyValue fills the label from a string
 * resource and the value as HTML.
 */
package com.norroza.online.edu.widget.ques_bank

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.norroza.online.edu.R
import unnamed.DensityUtil
import unnamed.TextStyleUtils
import unnamed.keyValue

@SuppressLint("ResourceType")
class QuesKVView : LinearLayoutCompat {
    private var keyTxt: TextView? = null
    private var valueTxt: TextView? = null

    /** @param res 字串id
     * @param vl value
     */
    fun initKeyValue(res: Int, vl: String) {
        keyTxt?.keyValue(res, "")
        // The value goes through TextStyleUtils as HTML, so markup in vl is rendered rather than
        // shown literally.
        valueTxt?.let { TextStyleUtils.setHtmlIntoTextView(vl, it) }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val dp10 = DensityUtil.dp2px(context, 10f)
        orientation = HORIZONTAL
        keyTxt = TextView(context).apply {
            layoutParams = LayoutParams(-2, -2)
            id = 1
            setTextColor(context.getColor(R.color.base_text_color3))
        }
        valueTxt = TextView(context).apply {
            layoutParams = LayoutParams(-2, -2)
            id = 2
            setTextColor(context.getColor(R.color.base_text_color))
        }
        // Padding is half of the 10dp pixel value on every side, which gives 5dp around the row.
        setPadding(dp10 / 2, dp10 / 2, dp10 / 2, dp10 / 2)
        addView(keyTxt)
        addView(valueTxt)
    }
}
