/*
 * Start screen that offers registration, login and a language switch. On creation it sets a
 * transparent status bar, passes this class's own name to removeTaskForOnly on the application
 * object, and loads the background image. The two buttons open LoginRegBoxActivity and differ only
 * in the integer "mode" extra they send. The current locale picks both the label shown in
 * tvLanguage and the language code stored on MyApplication. Tapping that label opens a five-entry
 * popup, and a choice there updates the locale, relabels the view and recreates the activity after
 * a delay.
 */
package com.norroza.online.edu.view.activity.login_reg

import android.os.Bundle
import android.os.Handler
import android.widget.PopupWindow
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.LanguageUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import java.util.Locale
import kotlinx.android.synthetic.main.activity_login_reg_layout.*
import unnamed.ImageLoader2

class LoginRegActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_reg_layout)
        init()
    }

    private fun init() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .init()
        // The class name is a hard-coded string, so renaming or moving this class needs this
        // literal changed as well.
        MyApplication.getInstance()
            ?.removeTaskForOnly("com.norroza.online.edu.view.activity.login_reg.LoginRegActivity")
        ImageLoader2.loadResourceImage(
            this,
            R.drawable.login_bg,
            ivIcon
        )

        btnReg.setOnClickListener {
            val bundle = Bundle()
            // Registration sends mode 3, while login sends mode 2 below.
            bundle.putInt("mode", 3)
            startActivity(LoginRegBoxActivity().javaClass, bundle)
            // The transition is set right after startActivity, so the new screen enters with
            // bottom_in and this one uses anim_not.
            overridePendingTransition(R.anim.bottom_in, R.anim.anim_not)
        }

        btnLogin.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("mode", 2)
            startActivity(LoginRegBoxActivity().javaClass, bundle)
            overridePendingTransition(R.anim.bottom_in, R.anim.anim_not)
        }

        val currentLan = LanguageUtils.getLocale(this)
        // 设置顶部显示语言
        tvLanguage.text = when {
            // Branches run in order and use contains on the language code. A code matching none of
            // them, for example "fr", falls through to English and stores "en-US".
            currentLan.language.contains("zh") -> {
                // The application-wide language code is set as a side effect of choosing the
                // label, so it is refreshed each time init runs.
                MyApplication.getInstance()?.language = "zh-CN"
                getString(R.string.中)
            }
            currentLan.language.contains("th") -> {
                MyApplication.getInstance()?.language = "th-TH"
                getString(R.string.Th)
            }
            currentLan.language.contains("hu") -> {
                MyApplication.getInstance()?.language = "hu-HU"
                getString(R.string.Hu)
            }
            currentLan.language.contains("ru") -> {
                MyApplication.getInstance()?.language = "ru-RU"
                getString(R.string.Ru)
            }
            else -> {
                MyApplication.getInstance()?.language = "en-US"
                getString(R.string.En)
            }
        }
        tvLanguage.setOnClickListener {
            showLanguage(tvLanguage.text.toString())
        }
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * n is the label currently shown, and an entry is marked selected when its string equals n.
     */
    private fun showLanguage(n:String){
        val list: ArrayList<BaseData> = arrayListOf(
            BaseData().also {
                it.isSelect =  n == getString(R.string.中)
                it.name = getString(R.string.中)
            },
            BaseData().also {
                it.isSelect =  n == getString(R.string.En)
                it.name = getString(R.string.En)
            },
            BaseData().also {
                it.isSelect =  n == getString(R.string.Hu)
                it.name = getString(R.string.Hu)
            },
            BaseData().also {
                it.isSelect =  n == getString(R.string.Th)
                it.name = getString(R.string.Th)
            },
            BaseData().also {
                it.isSelect =  n == getString(R.string.Ru)
                it.name = getString(R.string.Ru)
            }
        )
        // 显示语言的弹框
        val popWindow=PopListUtils.showSinglePop(this,"Language",list,object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                // Positions follow the list order (0 zh, 1 en, 2 hu, 3 th, 4 ru), which differs
                // from the branch order in init. Any other position falls back to Chinese.
                when (pos) {
                    0 -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("zh"))
                        tvLanguage.text = getString(R.string.中)
                    }
                    1 -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("en"))
                        tvLanguage.text = getString(R.string.En)
                    }
                    2 -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("hu"))
                        tvLanguage.text = getString(R.string.Hu)
                    }
                    3 -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("th"))
                        tvLanguage.text = getString(R.string.Th)
                    }
                    4 -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("ru"))
                        tvLanguage.text = getString(R.string.Ru)
                    }
                    else -> {
                        LanguageUtils.updateLocale(this@LoginRegActivity, Locale("zh"))
                        tvLanguage.text = getString(R.string.中)
                    }
                }
                // After dismissing, recreate is posted 500 ms later on the main looper. The
                // rebuilt activity runs init again, which re-reads the new locale and resets
                // MyApplication.language to match.
                window.dismiss()
                Handler(mainLooper).postDelayed({
                    recreate()
                },500)
            }
        })
        // The popup is anchored directly below the language label.
        popWindow.showAsDropDown(tvLanguage)
    }
}
