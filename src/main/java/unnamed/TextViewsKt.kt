/*
 * Extension functions that fill TextView, EditText and CompoundButton content from strings, string
 * resources, colors and HTML. Most resource-based setters treat -1 as meaning no resource and
 * clear the text instead of calling getString.
 */
package unnamed

import android.graphics.Color
import android.text.Html
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.norroza.online.edu.utils.SpanStringUtils

fun TextView.txtNotNull(sequence: CharSequence?) {
    setText(sequence ?: "")
}

fun EditText.txtNotNull(sequence: CharSequence?) {
    setText(sequence ?: "")
}

fun TextView.txtRes(@StringRes resId: Int) {
    // With -1 the text is cleared; any other id must exist or getString throws.
    text = if (resId == -1) "" else context.getString(resId)
}

fun EditText.txtRes(@StringRes resId: Int) {
    if (resId == -1) setText("") else setText(context.getString(resId))
}

fun TextView.keyValue(@StringRes resId: Int, value: String) {
    // The label and value are joined by a full-width colon, e.g. Name：Tom.
    text = if (resId == -1) "" else "${context.getString(resId)}："+value
}

fun TextView.format1(@StringRes resId: Int, number: Int) {
    text  = if (resId == -1) "" else context.getString(resId,number)
}
fun TextView.txtColor(color: String) {
    // Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException for unknown
    // strings.
    setTextColor(Color.parseColor(color))
}
fun TextView.getTxt(@StringRes resId: Int): String{
    return context.getString(resId)
}
fun TextView.format1(@StringRes resId: Int, arg: String) {
    text  = if (resId == -1) "" else context.getString(resId,arg)
}
fun TextView.format2(@StringRes resId: Int, arg: String, number: Int) {
    text  = if (resId == -1) "" else context.getString(resId,arg,number)
}
fun TextView.format2(@StringRes resId: Int, s: String, s1: String) {
    text  = if (resId == -1) "" else context.getString(resId,s,s1)
}

fun TextView.txtPoint(@StringRes resId: Int) {
    // Passes an asterisk prefix plus the string, the target "*" and AppConfig.COLOR_ERR to
    // SpanStringUtils.setTextColor; unlike the setters above, there is no -1 check.
    text = SpanStringUtils.setTextColor("* "+context.getString(resId),"*",AppConfig.COLOR_ERR)
}
fun TextView.noFileHtml(html: String) {
    val noMedia = html.removeMediaAndFileTags()
    // p tags become span tags with their attributes kept, e.g. <P class="a">Hi</p> gives <span
    // class="a">Hi</span>, so fromHtml renders the text without paragraph breaks.
    val regex1 = Regex("<p([^>]*)>", RegexOption.IGNORE_CASE)
    val replace1 = noMedia.replace(regex1, "<span$1>")
    val regex2 = Regex("</p>", RegexOption.IGNORE_CASE)
    val replace2 = replace1.replace(regex2, "</span>")
    val option = Html.FROM_HTML_MODE_LEGACY
    val source = replace2.trim()
    text = Html.fromHtml(source, option)
}
fun CompoundButton.leftRes(@DrawableRes resId: Int) {

    // setCompoundDrawables uses the drawable's existing bounds, which loadDrawableWithBounds sets;
    // -1 clears the left drawable.
    setCompoundDrawables(if (resId == -1) null else BitmapUtils().loadDrawableWithBounds(context, resId), null, null, null)
}
