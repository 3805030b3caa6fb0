/*
 * Shows one of two panels, chosen by the int extra type: 0 shows the important-note panel, while
 * 1, or a bundle without the key, shows the logout result and wipes the session. In result mode it
 * clears the token, the cached user info and the preferences, then finishes itself after three
 * seconds.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.PrefsCache

class LogoutInfoActivity : UIActivity() {
    private val tag = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_info)
        init()
    }

    private fun init() {
        // The empty title is set first, so the bar has its back action even when no extras arrive.
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("", this)
        if (intent != null) {
            val bundle = getIntent().getExtras()
            if (bundle != null) {
                val type = bundle.getInt("type", 1)
                if (type == 1) {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                        resources.getString(R.string.accountLogout), this
                    )
                    findViewById<LinearLayout>(R.id.llResult).setVisibility(View.VISIBLE)
                    findViewById<TextView>(
                        R.id.tvNotice
                    ).append("\n" + getString(R.string.期待我们再见))
                    clearAll()
                } else {
                    findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                        resources.getString(R.string.importantNote), this
                    )
                    findViewById<LinearLayout>(R.id.llPoint).setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Runs only in result mode; removeTaskForOnly receives this activity's class name as its tag.
     */
    private fun clearAll() {
        //清除账户信息
        MyApplication.getInstance()?.token = ""
        MyApplication.getInstance()?.userAllInfo = null
        PrefsCache.getInstance().clear()
        MyApplication.getInstance()?.removeTaskForOnly(tag)

        //延时返回
        Handler(getMainLooper()).postDelayed({ this@LogoutInfoActivity.finish() }, 3000)
    }
}
