/*
 * Shows a WebFragment that loads either a URL or an HTML string from the launching intent's
 * extras, under a title with a back button taken from the "name" extra.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.WebFragment
import kotlinx.android.synthetic.main.activity_major_type.*

class WebActivity:UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the caller passes flag 1, the window is marked secure, so its content is kept out
        // of screenshots and recent-app previews.
        if (intent.extras?.getInt("flag")==1){
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_major_type)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(intent?.extras?.getString("name",""),this)
        // Without extras, no fragment is added. A missing "url" or "html" key reaches the fragment
        // as an empty string.
        intent.extras?.apply {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.mFrame, WebFragment().apply {
                    setUrl(getString("url",""))
                    setHtmlData(getString("html",""))
                })
            }.commit()
        }
    }
}
