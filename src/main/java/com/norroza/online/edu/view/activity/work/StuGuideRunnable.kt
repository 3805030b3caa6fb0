/*
 * Runs the first step of the student guide on the correction screen. Once the user taps through,
 * it hands over to the activity's second guide step, which is anchored on the title bar's right
 * image.
 */
package com.norroza.online.edu.view.activity.work

import android.view.Gravity
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.PrefsCache

class StuGuideRunnable(private val activity: WorkCorrectActivity) :Runnable {
    override fun run() {
        // The "correct" preference and examStatus are both set before the popup is shown, so they
        // hold even if the guide is never tapped through.
        PrefsCache.getInstance().putString("correct","1")
        activity.examStatus = true
        val stuGuidePop = PopWindowUtil.getStuGuidePop(activity, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                // Only position 1 moves on to the next step. Any other position ends the guide at
                // this popup.
                if (pos != 1) {
                    return
                }
                val rightImgView = activity.findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView
                activity.initGuide2(rightImgView)
            }

        })
        stuGuidePop.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
    }


}
