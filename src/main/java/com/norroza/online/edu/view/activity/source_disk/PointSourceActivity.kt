/*
 * Shows a resource's details. It sets the title bar, shows the "chapter" extra in tvPoint and
 * hosts a PointSourceFragment that gets the same extras. The right-hand title text switches
 * multi-select on and off in that fragment.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.source_disk.PointSourceFragment
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.txtRes

/**
 * 点资源详情界面
 *
 */
class PointSourceActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_source)
        init()
    }

    private fun init() {
        // The fragment is created first so the click listener and the transaction below share one
        // instance.
        val fragment = PointSourceFragment()
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.资源详情), this)
        findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().text = " ${getString(R.string.多选)} "
        findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().setOnClickListener {
            // The test needs the exact padded text, spaces included. After the first click the
            // text becomes R.string.取消多选, so the next click falls through and puts the padded text
            // back.
            if (findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().text == " ${getString(R.string.多选)} ") {
                findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().txtRes(R.string.取消多选)
            } else {
                findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().text = " ${getString(R.string.多选)} "
            }
            // Example: the first click sets the text to 取消多选, which gives true, and the second
            // click restores " 多选 ", which gives false.
            fragment.setCheckModel(findViewById<CustomTitleBar>(R.id.cvTitle).getRightTxtView().text == getString(R.string.取消多选))
        }
        intent?.apply {
            extras?.apply {
                // Inside extras.apply this getString is Bundle.getString with the "chapter" key,
                // not the activity's resource lookup.
                findViewById<TextView>(R.id.tvPoint).text = getString("chapter")
            }
        }
        supportFragmentManager.beginTransaction().apply {
            // The arguments are set before replace and commit, so the fragment can read the
            // activity's extras.
            fragment.arguments = intent.extras
            replace(R.id.fragment, fragment)
            commit()
        }
    }
}
