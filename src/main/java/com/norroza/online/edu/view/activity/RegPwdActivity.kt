/*
 * Password-setting screen: it inflates its layout, sets the status bar style, gives the title bar
 * the setPwd text with a back action, and attaches a click listener to btn_reg.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.Button
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 密码设置
 */
class RegPwdActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_pwd)
        setStatusBar(false,true)
        init()
    }

    private fun init(){
        val cvTitle = findViewById<CustomTitleBar>(R.id.cvTitle)
        cvTitle.setTitleWithBack(resources.getText(R.string.setPwd),this)
        findViewById<Button>(R.id.btn_reg).setOnClickListener {

        }
        }

    }
