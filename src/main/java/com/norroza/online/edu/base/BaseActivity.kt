/*
 * Wraps each subclass's base context with the locale that LanguageUtils reads from it, before the
 * activity attaches that context.
 */
package com.norroza.online.edu.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.norroza.online.edu.utils.LanguageUtils

abstract class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val locale = LanguageUtils.getLocale(newBase)
        super.attachBaseContext(LanguageUtils.applyLocale(newBase, locale))
    }
}
