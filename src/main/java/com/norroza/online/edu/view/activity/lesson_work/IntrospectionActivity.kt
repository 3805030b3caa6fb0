/*
 * Lets the user write and submit a review for a teaching work item passed in as JSON under "work".
 * init parses that item, fills the editor with its existing review, and ties the commit button to
 * the text length. A click runs check, which asks the server whether a review was already
 * submitted and calls commit only when it was not. commit submits the review, shows the server's
 * message and, on success, finishes with an OK result.
 */
package com.norroza.online.edu.view.activity.lesson_work

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.request.ReqIntrospection
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_commit_introspect.*
import unnamed.ToastUtils
import unnamed.launch

class IntrospectionActivity : UIActivity() {

    /**
     * Stays null when the intent has no extras, in which case the request is built with a null
     * work id.
     */
    private var homeWork: ResTeachWork.TeachWork? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commit_introspect)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.teach_introspection), this)
        intent.extras?.let { homeWork = GsonUtil.fromJsonTyped(it.getString("work"), ResTeachWork.TeachWork().javaClass) }
        homeWork?.let { edv.setText(it.review) }

        edv.afterTextChanged {
            // Enabled only above 50 trimmed characters, e.g. 50 keeps it disabled and 51 enables
            // it.
            commit.isEnabled = edv.text.toString().trim().length > 50
        }
        commit.setOnClickListener {
            val text = edv.text.toString()
            // The same length rule is applied again on click, and a toast is shown instead of
            // sending when the text is too short.
            if (text.trim().length > 50) {
                check(ReqIntrospection(edv.text.toString().trim(), user_2?.id, homeWork?.id))
            } else {
                ToastUtils.showResToast(R.string.introspection_hint)
            }
        }
    }

    /**检查重复提交*/
    private fun check(reqIntrospection: ReqIntrospection) {
        launch {
            val result = RetrofitHelper.apiService.checkReviewRepeat(reqIntrospection)
            // Only a data value of true counts as a repeat; false or null goes on to submit.
            if (result.data == true) ToastUtils.showResToast(R.string.introspection_msg)
            else commit(reqIntrospection)
        }
    }

    /**提交*/
    private suspend fun commit(reqIntrospection: ReqIntrospection) {
        val result = RetrofitHelper.apiService.submitReview(reqIntrospection)
        ToastUtils.showFormattedToast(result.msg)
        // The message toast appears either way, but the OK result is set only when data is true.
        if (result.data == true) setResultOk(Bundle())
    }
}
