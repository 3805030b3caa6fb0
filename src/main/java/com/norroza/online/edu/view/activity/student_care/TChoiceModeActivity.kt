package com.norroza.online.edu.view.activity.student_care

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

/**
 * 选择沟通方式 for the communication care types 0 to 3: voice (mode 1) or text (mode 0).
 * The received extras (type, student, school, task ...) are passed on to CommunicationActivity
 * together with the chosen "mode".
 */
class TChoiceModeActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tchoice_mode)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择沟通方式), this)
        findViewById<TextView>(R.id.tvVoice).text = getString(R.string.语音沟通)
        findViewById<TextView>(R.id.tvText).text = getString(R.string.文字沟通)
        findViewById<LinearLayout>(R.id.llVoice).setOnClickListener { toCommunication(1) }
        findViewById<LinearLayout>(R.id.llText).setOnClickListener { toCommunication(0) }
    }

    private fun toCommunication(mode: Int) {
        val extras = intent.extras ?: Bundle()
        extras.putInt("mode", mode)
        startActivity(CommunicationActivity::class.java, extras)
    }
}
