package com.norroza.online.edu.view.activity

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.OffLineTableFragment
import com.norroza.online.edu.widget.CustomTitleBar

class OfflineTableActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_major_type)
        setStatusBar(false, true)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.table_offline), this)
        // "date" is passed through unchanged and may be null. The fragment reads it from its
        // arguments, which are set before commit.
        val date = intent?.extras?.getString("date")
        val ft = supportFragmentManager.beginTransaction()
        val fragment = OffLineTableFragment()

        val bundle = Bundle()
        bundle.putString("date", date)
        fragment.arguments = bundle

        ft.add(R.id.flContainer, fragment)
        ft.commit()
    }
}
