/*
 * Shows the unpublished work list by placing a TeachWorkFragment_v2 into content_fl. The fragment
 * is set up only through its arguments: the GET_NOT_ISSUE_WORK endpoint as "url", workType 0 and
 * status as the string "0".
 */
package com.norroza.online.edu.view.activity.lesson_work

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.work.TeachWorkFragment_v2
import kotlinx.android.synthetic.main.activity_un_publish.*

class UnPublishActivity : UIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_un_publish)
        cvTitle.setTitleWithBack(getString(R.string.未发布作业), this)

        val trans = supportFragmentManager.beginTransaction()
        val fragment = TeachWorkFragment_v2()
        val data = Bundle()
        data.putString("url", Api().GET_NOT_ISSUE_WORK)
        data.putInt("workType", 0)
        data.putString("status", "0")
        // Arguments are attached before the transaction is committed, so the fragment has them
        // when it is created.
        fragment.arguments = data
        trans.replace(R.id.content_fl, fragment)
        trans.commit()
    }
}
