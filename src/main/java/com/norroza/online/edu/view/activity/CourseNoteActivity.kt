/*
 * Edits one course note. The note arrives as JSON in the "obj" extra and its text is put into the
 * input. Tapping the title bar's save text posts the trimmed text with the note's ids and the
 * current user, and the screen closes on success.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNoteCourse
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_course_note.*
import org.json.JSONObject
import unnamed.ToastUtils

/**
 * 课程详情-笔记详情
 */
class CourseNoteActivity : UIActivity() {
    /**
     * This stays null when no extras are given, and the ids read from it in commitNote are then
     * null too.
     */
    private var note: ResNoteCourse.ListBean? = null
    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_note)
        init()
    }

    private fun init() {
        cvTitle.setTextForView("", resources.getText(R.string.nodeDetail).toString(), resources.getText(R.string.save).toString())
        cvTitle.setOnClick(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // One listener serves the whole title bar. The tapped view's id decides between
                // saving and going back.
                if (view != null && view.id == R.id.titlebar_txt_right)
                    commitNote(etInput.text.toString().trim())
                if (view != null && view.id == R.id.titlebar_img_left)
                    onBackPressed()
            }
        })
        if (null != intent.extras) {
            note = GsonUtil.fromJson(intent.extras!!.getString("obj"), ResNoteCourse.ListBean::class.java) as ResNoteCourse.ListBean
            etInput.setText(note?.notes)
        }
    }

    private fun commitNote(notes: String) {
        val json = JSONObject()
        // user_2 must be set before saving, since the !! throws otherwise. With org.json, a null
        // value passed to put leaves that key out of the body.
        json.put("userId", user_2!!.id)
        json.put("userName", user_2!!.nickname)
        json.put("id", note?.id)
        json.put("notes", notes)
        json.put("courseId", note?.courseId)
        json.put("videoId", note?.videoId)
        json.put("subjectId", note?.subjectId)
        json.put("notePoint", note?.notePoint)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_COURSE_NOTE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The screen closes only after success. On failure a toast shows the error and the
                // typed text stays for a retry.
                ToastUtils.showFormattedToast("已提交")
                finish()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), json.toString())
    }
}
