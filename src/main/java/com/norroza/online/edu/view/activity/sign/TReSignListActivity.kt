/*
 * Shows a back-enabled title bar and places one TReSignRecordFragment into the fmContainer view of
 * the activity_major_type layout. The fragment is created once as a field and attached in
 * onCreate, and the same instance is called again whenever the activity restarts.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.sign.TReSignRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar

class TReSignListActivity : UIActivity() {

    private val tag = javaClass.name

    val fragment = TReSignRecordFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_major_type)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.reSignInRecord), this)
        // The fragment gets an empty argument Bundle, so nothing is passed to it at creation.
        fragment.arguments = Bundle()
        supportFragmentManager.beginTransaction()
            .replace(R.id.fmContainer, fragment)
            .commit()

    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs when the activity returns from the stopped state, so setTime is called on
        // the fragment attached in init.
        fragment.setTime("", "")
    }
}
