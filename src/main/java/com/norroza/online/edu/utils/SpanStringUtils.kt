package com.norroza.online.edu.utils

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.widget.TextView

/**
 * Builds styled SpannableStrings by finding the first occurrence of a keyword with indexOf and
 * attaching one kind of span over it with exclusive-exclusive flags. The span can be colour, size,
 * background, strikethrough, underline, bold, italic, sub or superscript, link or image. Every
 * method catches any exception, prints it and returns the string as built so far. A missing
 * keyword or a bad colour string therefore yields text without that span instead of a crash. The
 * setTextColor overload that takes a SpannableString adds to the passed object, so calls can be
 * chained on one string.
 */
object SpanStringUtils {

    /**
     * 利用indexOf()方法进行查找关键词
     *
     * @param all   全文
     * @param value 被设置的文字
     * @param color 设置字体颜色
     * @return 处理后的SpannableString
     */
    fun setTextColor(all: String, value: String, color: String): SpannableString {
        var begin = 0
        var end = 0
        val sp = SpannableString(all)
        try {
            // Example: all = "price 99" and value = "99" give begin 6 and end 8, so only those two
            // characters are coloured. If value is absent, indexOf returns -1 and setSpan throws
            // before any span is set.
            begin = all.indexOf(value)
            end = begin + value.length
            // Color.parseColor throws IllegalArgumentException for an unknown colour string, and
            // the catch turns that into an unstyled result.
            sp.setSpan(ForegroundColorSpan(Color.parseColor(color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sp
    }

    /***
     * 使用ContextCompat.getColor(@ColorRes int colorRes);/itemView?.context?.getColor()获取颜色的Color值
     */
    fun setTextColor(all: String, value: String, color: Int): SpannableString {
        var begin = 0
        var end = 0
        val sp = SpannableString(all)
        try {
            // Same search as the String overload, but color is a packed ARGB int that is used as
            // is, so no colour parsing can fail.
            begin = all.indexOf(value)
            end = begin + value.length
            sp.setSpan(ForegroundColorSpan(color), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sp
    }

    /**
     * 利用indexOf()方法进行查找关键词
     *
     * @param all   全文
     * @param value 被设置的文字
     * @param color 设置字体颜色
     * @return 处理后的SpannableString
     */
    fun setTextColor(all: String, color: String, vararg value: String): SpannableString {
        var begin = 0
        var end = 0
        val sp = SpannableString(all)
        try {
            // One try wraps the whole loop, so a failure on one value ends it. Spans for earlier
            // values stay, and later values get none. Only each value's first occurrence is
            // coloured, so a repeated value styles the same range twice.
            for (s in value) {
                begin = all.indexOf(s)
                end = begin + s.length
                sp.setSpan(ForegroundColorSpan(Color.parseColor(color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sp
    }

    /**
     * 利用indexOf()方法进行查找关键词
     *
     * @param all    全文
     * @param colors 设置字体颜色，数量少于文字时循环使用
     * @param values 被设置的文字
     * @return 处理后的SpannableString
     */
    fun setTextColor(all: String, colors: Array<String>, values: Array<String>): SpannableString {
        var begin = 0
        var end = 0
        val sp = SpannableString(all)
        try {
            for (s in values) {
                begin = all.indexOf(s)
                end = begin + s.length
                // The colour index is values.indexOf(s), the first position of s, so duplicate
                // values share a colour. With fewer colours than values the index wraps: 2 colours
                // and 3 values give the third value colors[2 % 2] = colors[0]. An empty colors
                // array makes the modulo divide by zero, which is caught and leaves the string
                // unstyled.
                sp.setSpan(
                        if (colors.size >= values.size) ForegroundColorSpan(Color.parseColor(colors[values.indexOf(s)])) else ForegroundColorSpan(Color.parseColor(colors[values.indexOf(s) % colors.size]))
                        , begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sp
    }

    /**
     * 利用indexOf()方法进行查找关键词
     *
     * @param sp    SpannableString  可以在指定关键词后面覆盖一段新关键词
     * @param value 被设置的文字
     * @param color 设置字体颜色
     * @return 处理后的SpannableString
     */
    fun setTextColor(sp: SpannableString, value: String, color: String): SpannableString {
        var begin = 0
        var end = 0
        try {
            // Searches and styles the passed object itself and returns that same object. Spans
            // from earlier calls stay, and another keyword can be coloured on the same string.
            begin = sp.indexOf(value)
            end = begin + value.length
            sp.setSpan(ForegroundColorSpan(Color.parseColor(color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sp
    }

    /**
     * 设置特殊文字的颜色和大小
     *
     * @param all 全文
     * @param value 需要设置的文字
     * @param color 需要设置的文字颜色：Color.parseColor("#ff0000")
     * @param size 需要设置的文字大小值 可以为0.5 2
     * @return
     */
    fun setColorSizeText(all: String, value: String, color: String, size: Float): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            val sizeSpan = RelativeSizeSpan(size) // 设置缩放的比例
            // The colour is parsed before either span is set, so a bad colour string leaves the
            // match with neither the size nor the colour.
            val colorSpan = ForegroundColorSpan(Color.parseColor(color))
            sb.setSpan(sizeSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(colorSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置部分文字的大小
     *
     * @param all 全文
     * @param value 需要设置的文字
     * @param size 需要设置的文字大小
     * @return
     */
    fun setTextSize(all: String, value: String, size: Float): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            // size is a factor of the current text size, not a pixel or sp value: 1.5 draws the
            // match at one and a half times normal.
            val sizeSpan = RelativeSizeSpan(size) // 设置缩放的比例
            sb.setSpan(sizeSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置文字大小
     *
     * @param tv TextView
     * @param size 需要设置的文字大小
     * @return
     */
    fun setViewTextSize(tv: TextView, size: Float): SpannableString {
        //文字去左右空白,开始
        val value = tv.text.toString()
        // Trims the way String.trim does, treating any char up to ' ' as blank. The loop first
        // moves start past leading blanks, then moves end back over trailing ones. For "  ab "
        // start stops at 2 and end at 3, giving "ab". Empty or all-blank text finishes with start
        // = end + 1 and an empty result.
        var start = 0
        var end = value.length - 1
        var isStart = false
        while (start <= end) {
            val c = value[if (!isStart) start else end]
            val spaceHit = c <= ' '
            if (!isStart) {
                if (!spaceHit) isStart = true else start++
            } else {
                if (!spaceHit) break
                end--
            }
        }
        val value1 = value.subSequence(start, end + 1).toString()
        //文字去左右空白,结束

        var begin = 0
        var end1 = 0
        val sb = SpannableString(value1)
        try {
            // A string's indexOf of itself is 0, so the span always covers the whole trimmed text.
            begin = value1.indexOf(value1)
            end1 = begin + value1.length
            val sizeSpan = RelativeSizeSpan(size) // 设置缩放的比例
            sb.setSpan(sizeSpan, begin, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The result is only returned; the TextView keeps its old text until the caller assigns
        // this string to it.
        return sb
    }

    /**
     * Does the same as setViewTextSize: trims the TextView's text, scales all of it by size and
     * leaves the TextView unchanged.
     */
    fun setText(tv: TextView, size: Float): SpannableString {
        //文字去左右空白,开始
        val value = tv.text.toString()
        var start = 0
        var end = value.length - 1
        var isStart = false
        while (start <= end) {
            val c = value[if (!isStart) start else end]
            val spaceHit = c <= ' '
            if (!isStart) {
                if (!spaceHit) isStart = true else start++
            } else {
                if (!spaceHit) break
                end--
            }
        }
        val value1 = value.subSequence(start, end + 1).toString()
        //文字去左右空白,结束

        var begin = 0
        var end1 = 0
        val sb = SpannableString(value1)
        try {
            begin = value1.indexOf(value1)
            end1 = begin + value1.length
            val sizeSpan = RelativeSizeSpan(size) // 设置缩放的比例
            sb.setSpan(sizeSpan, begin, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置背景色
     *
     * @param all 全文
     * @param value 需要设置的文字
     * @param color 需要设置的背景颜色
     * @return
     */
    fun setTextBackGroundColor(all: String, value: String, color: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(BackgroundColorSpan(Color.parseColor(color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置背景色
     *
     * @param all SpannableString  可以在指定关键词后面覆盖一段新关键词
     * @param value 需要设置的文字
     * @param color 需要设置的背景颜色
     * @return
     */
    fun setTextBackGroundColor(all: SpannableString, value: String, color: String): SpannableString {
        var begin = 0
        var end = 0
        // Works on a new SpannableString built from all, so the passed object gets no new span and
        // only the returned one carries the background.
        val sb = SpannableString(all)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(BackgroundColorSpan(Color.parseColor(color)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 检索文字加入删除线
     *
     * @param all 全文
     * @param value 检索文字
     * @return
     */
    fun setTextDeleteLine(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        try {
            // Strikethrough, underline, bold, italic, subscript and superscript all follow this
            // first-match rule and have no colour to parse, so only a missing keyword makes them
            // fail.
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(StrikethroughSpan(), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 检索文字加入下划线
     *
     * @param all 全文
     * @param value 检索文字
     * @return
     */
    fun setTextUnderLine(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(UnderlineSpan(), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置文字加粗
     *
     * @param all 全文
     * @param value 检索文字
     * @return
     */
    fun setTextBold(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        val bold = StyleSpan(Typeface.BOLD)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(bold, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置文字斜体
     *
     * @param all 全文
     * @param value 检索文字
     * @return
     */
    fun setTextItalic(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        val span = StyleSpan(Typeface.ITALIC)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置文字下标 上标 和 下标的大小任然是正常大小
     *
     * @param all
     * @param value
     * @return
     */
    fun setTextSubscript(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        val span = SubscriptSpan()
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * Raises the first match above the baseline at normal size, mirroring setTextSubscript.
     */
    fun setTextSuperscript(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        val span = SuperscriptSpan()
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * 设置超链接和点击事件
     *
     * 需要将TextView setMovementMethod(LinkMovementMethod.getInstance());这样点击链接才有效果
     *
     * @param all
     * @param value url 链接
     * @return
     */
    fun setTextURL(all: String, value: String): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        // value is both the link target and the text searched for, so the URL must appear
        // literally in all. The text shown for the link is that URL.
        val span = URLSpan(value)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }

    /**
     * @param all
     * @param value
     * @param drawable：(new BitmapDrawable(itemView?.context?.getResources(), out)， getDrawable(xxx)，)
     * @return
     */
    fun setTextImage(all: String, value: String, drawable: Drawable): SpannableString {
        var begin = 0
        var end = 0
        val sb = SpannableString(all)
        // ImageSpan draws the drawable in place of the matched characters at the drawable's
        // bounds, so those bounds should be set before calling.
        val span = ImageSpan(drawable)
        try {
            begin = all.indexOf(value)
            end = begin + value.length
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return sb
    }


}
