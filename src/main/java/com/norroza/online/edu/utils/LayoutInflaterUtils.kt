/*
 * Builds key/value row views and a padded screen rectangle for a view. The inflateNormalContent
 * overloads split one string at a full-width colon into a label and a value. getItem takes the
 * label separately and renders the value in one of three ways: as HTML, with a keyword marked by #
 * or ^ colored green or red, or as plain text. Each call inflates a fresh view with no parent,
 * which the caller must add to a layout itself.
 */
package com.norroza.online.edu.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norroza.online.edu.R
import unnamed.AppConfig
import unnamed.TextStyleUtils

object LayoutInflaterUtils {
    private val tag = LayoutInflaterUtils::class.java.simpleName

    /**
     * Splits the string at the full-width colon. "Name：Tom" gives key "Name：" and value "Tom", and
     * "A：B：C" shows only "B". "Name：" drops its empty tail, so the value keeps its layout text.
     * With no colon, the whole string becomes the key.
     */
    fun inflateNormalContent(context: Context, content: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val tvKey: TextView = view.findViewById(R.id.tvKey)
        val tvValue: TextView = view.findViewById(R.id.tvValue)
        if (content.contains("：")) {
            val ss = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            tvKey.text = ss[0] + "："
            if (ss.size > 1) {
                val s = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                tvValue.text = s[1]
            }
        } else {
            tvKey.text = content
        }
        return view
    }

    /**
     * Works the same as the overload above, but on a layout the caller passes in, which must
     * contain TextViews with ids tvKey and tvValue.
     */
    fun inflateNormalContent(context: Context, content: String, layId: Int): View {
        val view = LayoutInflater.from(context).inflate(layId, null, true)
        val tvKey: TextView = view.findViewById(R.id.tvKey)
        val tvValue: TextView = view.findViewById(R.id.tvValue)
        if (content.contains("：")) {
            val ss = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            tvKey.text = ss[0] + "："
            if (ss.size > 1) {
                val s = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                tvValue.text = s[1]
            }
        } else {
            tvKey.text = content
        }
        return view
    }

    @SuppressLint("SetTextI18n")
    fun getItem(context: Context, key: String, content: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_align_left_right2, null, true)
        val tvKey: TextView = view.findViewById(R.id.tvKey)
        val tvValue: TextView = view.findViewById(R.id.tvValue)
        tvKey.text = key
        // HTML is checked before the marker cases, so markup that contains # or ^ is not
        // highlighted.
        if (content.contains("<") && content.contains(">")) {
            TextStyleUtils.setHtmlOrPlainText(content, tvValue)
        } else if (content.indexOf("#") < content.lastIndexOf("#")) {
            val keyword: CharSequence =
                content.substring(content.indexOf("#") + 1, content.lastIndexOf("#"))
            var s: String = content.replace("#", "", false)
            tvValue.text = TextStyleUtils.colorText(s, keyword.toString(), AppConfig.colorGreen)
        } else if (content.indexOf("^") < content.lastIndexOf("^")) {
            val keyword: CharSequence =
                content.substring(content.indexOf("^") + 1, content.lastIndexOf("^"))
            var s: String = content.replace("^", "", false)
            tvValue.text = TextStyleUtils.colorText(s, keyword.toString(), AppConfig.colorRed)
        } else {
            tvValue.text = content
        }
        return view
    }

    /**
     * Returns the view's screen bounds widened by 10 px on the left, top and right but not the
     * bottom. A view at (100, 200) sized 50x30 gives (90, 190, 160, 230). A null view gives an
     * all-zero RectF.
     */
    fun getRectF2(view: View?): RectF {
        val rectF = RectF()
        val local = intArrayOf(0, 0)
        if (view != null) {
            view.getLocationOnScreen(local)//获取在整个屏幕内的绝对坐标
            rectF.left = (local[0] - 10).toFloat()
            rectF.top = (local[1] - 10).toFloat()
            rectF.right = (local[0] + view.width + 10).toFloat()
            rectF.bottom = (local[1] + view.height).toFloat()
        }
        return rectF
    }
}
