/*
 * An activity that only shows the activity_out_link layout over UIActivity's setup, and it reads
 * no extras.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity

class OutLinkActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_link)
    }
}
