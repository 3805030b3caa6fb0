/*
 * Shows one course note passed in as JSON, lets the user open it for editing, and deletes it on
 * the server after a confirmation dialog. The note parsed in init feeds showInView, the edit click
 * and the delete request, which reads its id.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNoteCourse
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_note_detail.*
import unnamed.ImageLoader2
import unnamed.ToastUtils

class NoteDetailActivity : UIActivity() {

    /**
     * Null until the obj extra is parsed; confirm reads it null-safely, while delete expects it
     * set.
     */
    private var note: ResNoteCourse.ListBean? = null
    private val TAG = this.javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_detail)
        init()
    }

    private fun init() {
        cvTitle.setTextForView("", resources.getText(R.string.nodeDetail).toString(), "编辑")
        cvTitle.setOnClick(View.OnClickListener {
            // The right title text re-serializes the note under obj for CourseNoteActivity; the
            // left image goes back.
            if (it?.id == R.id.titlebar_txt_right) {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(note))
                startActivity(CourseNoteActivity().javaClass, bundle)
            }
            if (it?.id == R.id.titlebar_img_left) onBackPressed()
        })
        intent.extras?.let {
            note = GsonUtil.fromJson(it.getString("obj"), ResNoteCourse.ListBean::class.java) as ResNoteCourse.ListBean
            showInView()
        }
        // Set after showInView, so this listener replaces the empty one assigned there.
        tvDelete.setOnClickListener { confirm() }
    }

    private fun showInView() {
        note?.also {
            tvTime.text = it.createTime
            tvDelete.setOnClickListener {

            }
            tvLessonName.text = it.subjectName
            ImageLoader2.loadRoundedImageSmall(this, ivLesson, it.courseImageUrl)
            tvLessonNum.text = "学习至：" + it.subjectProgress + "%"
            tvTeacher.text = "讲师：" + it.teacherName
            // When grantTeacher is present its names replace the label, joined with 、; for names A
            // and B the label ends in A、B, and an empty list leaves nothing after the prefix.
            var teacherName = ""
            if (it.grantTeacher != null) {
                val list: List<TeacherCer> = GsonUtil.parseList(it.grantTeacher, TeacherCer::class.java)
                for (t in list)
                    teacherName += (if (teacherName.isEmpty()) t.grantTeacherName else "、" + t.grantTeacherName)
                tvTeacher.text = "讲师：$teacherName"
            }
            etInput.text = it.notes
        }
    }

    private fun confirm() {
        val dialog = MessageDialog.createWithTitle(
            "提示信息",
            "是否删除 ${note?.subjectName} 记录？"
        )
        dialog.setAllowCancel(true)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, button: Int) {
                // Any button closes the dialog; only button 1 deletes.
                dialog.dismiss()
                if (1 == button) delete()
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }

    private fun delete() {
        OkHttpUtil.getInstance()
            .doDelete(Api().DEL_NOTE_COURSES, TAG, object : NetCallBack {

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showToast(error)
                }

                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.deleteSuccess)
                    finish()
                }
            }, getToken(), Param("ids", note!!.id))

    }


}
