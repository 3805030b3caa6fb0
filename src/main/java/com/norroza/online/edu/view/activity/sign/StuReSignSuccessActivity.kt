/*
 * Shows a confirmation page after a make-up sign-in request is submitted.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

//补签申请成功
class StuReSignSuccessActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_re_sign_success)
        init()
    }

    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.补签申请),this)
        // The page has a back title bar but also closes itself through finishAtTime(1500), so no
        // action is needed.
        finishAtTime(1500)
    }
}
