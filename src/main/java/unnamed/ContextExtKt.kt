/*
 * Context helpers that start an activity, optionally copying a Bundle's extras, and build
 * "label：value" strings from string resources, where a null value shows as a dash.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes

/**
 * 跳转
 */
fun Context.toActivity(ac: Class<*>, bundle: Bundle? = null) {
    val intent = Intent()
    intent.setClass(this, ac)
    // A null bundle adds no extras.
    bundle?.let { intent.putExtras(it) }
    startActivity(intent)
}

/**
 * strRes getString(resId)
 */
fun Context.getRes(@StringRes resId: Int): String {
    return getString(resId)
}

/**
 * strRes keyValue
 */
fun Context.resKeyValue(@StringRes key: Int, @StringRes value: Int) = "${getString(key)}：${getString(value)}"

/**
 * value keyValue
 */
fun Context.keyValue(@StringRes key: Int, value: String?) = "${getString(key)}：${value ?: "-"}"
