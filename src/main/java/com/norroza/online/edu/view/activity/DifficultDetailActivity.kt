/*
 * Shows one question's detail and its comment thread, and lets the user reply. The intent's id
 * becomes answerId, getDetail fetches the record into difficult, and showView fills in the course
 * header, the question text and the comments from it. Replies to the question or to a comment open
 * a popup that hands the text to comment. comment posts the reply with the question's course,
 * point and subject ids, and on success calls getDetail again so the new thread replaces the list.
 * difficult must be loaded before showView or comment runs, since both dereference it with !!.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Comments
import com.norroza.online.edu.api.bean.response.ResDifficult
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.common.adapter.DifficultCommentsAdapter
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerListItemDecoration

import kotlinx.android.synthetic.main.activity_difficult_detail.*

import org.json.JSONObject

import unnamed.ImageLoader2
import unnamed.ToastUtils

/**
 * 问题详情
 */
class DifficultDetailActivity : UIActivity() {
    /**
     * Used both as the network request tag and as the loading indicator key.
     */
    private val tag = javaClass.name

    private var difficult: ResDifficult.Difficult? = null

    /**
     * Stays -1 when the intent has no extras; then no request is made and the views are never
     * filled.
     */
    private var answerId: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_difficult_detail)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.问题详情), this)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.addItemDecoration(DividerListItemDecoration(this, 1, R.drawable.divider_vertical_list))
        if (this.intent.extras != null) {
            answerId = this.intent.extras!!.getInt("id")
            getDetail()
        }
        // Clicks before the detail has loaded do nothing; once it has loaded, the reply's parentId
        // is the question's own id rather than a comment's.
        tvComment.setOnClickListener {
            difficult?.let { showCommentsPop(it.id) }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showView() {
        ImageLoader2.loadImageSizedToView(this@DifficultDetailActivity, ivLesson, difficult!!.course.imageUrl)
        tvLessonName.text = difficult!!.course.courseName
        tvTeacher.text = "讲师：${difficult!!.course.teacherName}"
        // When grantTeacher is present, the granted teachers replace the single teacher name; for
        // names A, B and C the loop yields A、B、C, since the separator is added only after the
        // first name.
        run {
            if (difficult?.course != null && difficult?.course?.grantTeacher != null) {
                val list = GsonUtil.parseList(difficult?.course?.grantTeacher, TeacherCer::class.java)
                var teachers = ""
                list.forEach { t ->
                    teachers = "$teachers${if (teachers.isEmpty()) t.grantTeacherName else "、${t.grantTeacherName}"}"
                }
                tvTeacher.text = "讲师：$teachers"
            }
        }
        tvLessonNum.text = "第${difficult!!.subjectIndex}课时"
        tvContent.text = difficult!!.content
        showCommnets(difficult!!.subjectAnswerDTOList)
    }

    /**
     * 评论列表
     */
    private fun showCommnets(subjectAnswerDTOList: ArrayList<Comments>) {
        // A new adapter is built on each reload, so the list shows the comments from the latest
        // fetch.
        val ad = DifficultCommentsAdapter(subjectAnswerDTOList, this)
        rvList.adapter = ad
        ad.setOnItemClickListener(object : DifficultCommentsAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, item: Comments) {
                showCommentsPop(item.id)
            }
        })
    }

    /**
     * 回复评论
     *
     * @param id 回复评论的id
     */
    private fun showCommentsPop(id: Int) {
        // The pop's position argument is ignored; only the typed text and the target id reach
        // comment.
        PopWindowUtil.getReComment(this@DifficultDetailActivity, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, pop: PopupWindow) {
                comment(content, id, pop)
            }
        }).showAsDropDown(cvTitle)
    }

    /**
     * 提交评论
     *
     * @param content 评论内容
     * @param id      评论id
     * @param pop     弹窗
     */
    private fun comment(content: String, id: Int, pop: PopupWindow) {
        // If the user info or nickname is null, Android's JSONObject.put drops the userName key
        // instead of sending null.
        val jsonObject = JSONObject().apply {
            put("content", content)
            put("userName", MyApplication.getInstance()?.userInfo?.nickname)
            put("parentId", id)
            put("courseId", difficult!!.courseId)
            put("answerPoint", difficult!!.answerPoint)
            put("subjectId", difficult!!.subjectId)
        }
        // On failure the popup stays open so the text can be sent again; on success the detail is
        // fetched again to show the new reply.
        OkHttpUtil.getInstance().requestPostJson(Api().POST_DIFFICULT_COMMENT, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                pop.dismiss()
                getDetail()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonObject.toString())
    }

    private fun getDetail() {
        showLoading(tag)
        val params = ArrayList<Param>()
        params.add(Param("answerId", answerId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_DIFFICULT_OBJ, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                difficult = GsonUtil.fromJson(resp?.data, ResDifficult.Difficult().javaClass) as ResDifficult.Difficult
                showView()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }
}
