/*
 * Stores a chosen language code in private shared preferences and turns it into a Locale.
 * getLocale reads the code and falls back to the system default when none is stored. updateLocale
 * saves a new language and sets the JVM default only when it differs from the stored one.
 * applyLocale builds a context configured for a given locale. Only the language part of a Locale
 * is kept, so country and script are dropped.
 */
package com.norroza.online.edu.utils

import android.content.Context
import android.content.res.Resources
import java.util.Locale
import unnamed.LogUtil

object LanguageUtils {
    private const val LOCALE_SP = "LOCALE_SP2"
    private const val LOCALE_SP_KEY = "LOCALE_SP2_KEY"

    @JvmStatic
    fun getLocale(context: Context): Locale {
        val sp = context.getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE)
        val language = sp.getString(LOCALE_SP_KEY, "")
        // An absent key gives the empty default, so the first run also falls back to
        // Locale.getDefault().
        return if (language.isNullOrEmpty()) {
            Locale.getDefault()
        } else {
            Locale(language)
        }
    }

    private fun setLocale(pContext: Context, pLanguageCode: String) {
        val sp = pContext.getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE)
        val editor = sp.edit()
        LogUtil.error("setLocale ", "save =$pLanguageCode")
        editor.putString(LOCALE_SP_KEY, pLanguageCode)
        editor.apply()
    }

    @JvmStatic
    fun updateLocale(context: Context, locale: Locale?): Boolean {
        if (locale == null) {
            return false
        }
        val sp = context.getSharedPreferences(LOCALE_SP, Context.MODE_PRIVATE)
        val language = sp.getString(LOCALE_SP_KEY, "")
        val pLanguageCode = locale.language
        LogUtil.error("updateLocale", "current=$language new=$pLanguageCode")
        // Only language codes are compared, so switching from en_US to en_GB returns false; with
        // nothing saved the stored value is empty, and any real language counts as new.
        if (language == pLanguageCode) {
            return false
        }
        setLocale(context, pLanguageCode)
        Locale.setDefault(locale)
        return true
    }

    fun applyLocale(context:Context, locale:Locale): Context{
        val res:Resources = context.resources;
        val configuration = res.configuration;
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

}
