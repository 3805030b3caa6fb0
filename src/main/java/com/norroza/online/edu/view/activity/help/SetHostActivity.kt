/*
 * Switches the app between backend hosts and can optionally replace the login token, then restarts
 * from the splash screen. The first three buttons set a fixed tag on the shared TestHostModel. The
 * fourth uses whatever is typed in the host field, trimmed.
 */
package com.norroza.online.edu.view.activity.help

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.model.TestHostModel
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_set_host.*
import unnamed.PrefsCache

class SetHostActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_host)
        btn1.setOnClickListener {
            // btn1 changes only the tag and leaves the token untouched, even if one has been
            // typed.
            TestHostModel.getInstance().tag = "134"
            restart()
        }
        btn2.setOnClickListener {
            TestHostModel.getInstance().tag = "uat"
            if (!edtToken.text.isNullOrEmpty()) {
                // The token and token_time are written together; an empty token field skips both.
                MyApplication.getInstance()?.token = edtToken.text.toString().trim()
                PrefsCache.getInstance().putLong("token_time", System.currentTimeMillis())
            }
            restart()
        }
        btn3.setOnClickListener {
            TestHostModel.getInstance().tag = "top"
            if (!edtToken.text.isNullOrEmpty()) {
                MyApplication.getInstance()?.token = edtToken.text.toString().trim()
                PrefsCache.getInstance().putLong("token_time", System.currentTimeMillis())
            }
            restart()
        }
        btn4.setOnClickListener {
            // With an empty host field the tag becomes an empty string.
            TestHostModel.getInstance().tag = edtHost.text.toString().trim()
            if (!edtToken.text.isNullOrEmpty()) {
                MyApplication.getInstance()?.token = edtToken.text.toString().trim()
                PrefsCache.getInstance().putLong("token_time", System.currentTimeMillis())
            }
            restart()
        }
    }

    /**
     * 重启软件
     */
    private fun restart() {
        // Starts SplashActivity and then finishes this screen, so going back does not return here.
        startActivitys(SplashActivity::class.java)
        finish()
    }
}
