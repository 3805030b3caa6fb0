/*
 * Routes the string chosen in a popup menu to actions on the work-correction activity. "1" submits
 * the corrections, while "2" and "3" both ask for confirmation before sending the work back to be
 * redone. Any other string is ignored. Every check and dialog is taken from the activity itself.
 */
package com.norroza.online.edu.view.activity.work

import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.widget.MessageDialog

class MenuResultListener(private val activity: WorkCorrectActivity) : PopWindowUtil.StringResultListener {
    override fun onResult(content: String) {
        when (content) {
            "1" -> {
                // An empty result from checkCorrect lets submission go ahead. A non-empty result
                // opens the commit dialog so the user can decide.
                if (activity.checkCorrect().isEmpty()) {
                    //全批改 提交
                    if (activity.testData.first().questionScore!! > 0) {
                        //有得分点直接提交
                        activity.commitAll(null)
                    } else {
                        //弹框 选评语
                        activity.showLevel()
                    }
                } else {
                    //弹框提示是否提交
                    activity.showCommitDlg()
                }
            }
            "2" -> {
                activity.showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        // A which value of 1 is the confirming button. Any other value closes the
                        // dialog without sending the work back.
                        if (which == 1) {
                            //打回重做
                            activity.backWork()
                        }
                    }
                }, activity.getString(R.string.打回重做提示))
            }
            "3" ->{
                activity.showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        if (which == 1) {
                            //打回重做
                            activity.backWork()
                        }
                    }
                }, activity.getString(R.string.打回重做提示))
            }
            else ->{

            }
        }
    }

}
