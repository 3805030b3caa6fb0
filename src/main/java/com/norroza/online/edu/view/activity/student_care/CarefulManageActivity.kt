/*
 * Shows four care-management entries, each opening TChoiceModeActivity with the activity's own
 * extras plus a "type" code: llTalk 0, llChannel 1, llHome 2, llParents 3.
 */
package com.norroza.online.edu.view.activity.student_care

import android.os.Bundle
import android.widget.LinearLayout

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

class CarefulManageActivity : UIActivity() {
    private val TAG = this::class.java.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_careful)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.关爱管理), this)
        // The extras bundle is fetched once and shared by all four listeners. Each click
        // overwrites the "type" left by an earlier click before launching. With no extras, null is
        // passed and no type is set.
        val extras = intent.extras
        findViewById<LinearLayout>(R.id.llTalk).setOnClickListener {
            extras?.run {
                putInt("type", 0)
            }
            // TChoiceModeActivity().javaClass resolves to the TChoiceModeActivity class, the
            // target for every entry.
            startActivity(TChoiceModeActivity().javaClass, extras)
        }
        findViewById<LinearLayout>(R.id.llChannel).setOnClickListener {
            extras?.run {
                putInt("type", 1)
            }
            startActivity(TChoiceModeActivity().javaClass, extras)
        }
        findViewById<LinearLayout>(R.id.llHome).setOnClickListener {
            extras?.run {
                putInt("type", 2)
            }
            startActivity(TChoiceModeActivity().javaClass, extras)
        }
        findViewById<LinearLayout>(R.id.llParents).setOnClickListener {
            extras?.run {
                putInt("type", 3)
            }
            startActivity(TChoiceModeActivity().javaClass, extras)
        }


    }
}
