/*
 * Shows the full detail of one question taken from the user's error record and lets the user write
 * a note on it. init reads a parcelable record from the "obj" extra and passes its questionId to
 * getParse. getParse fetches the question and its analysis, and its callback calls showInView,
 * which fills the text views from the first result and renders the options read-only. The note
 * button goes through showInputWindow to commitNote. Both reuse the questionId stored in `note`
 * during init, so that field must be set before the button is pressed.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResQuesAndParse
import com.norroza.online.edu.api.bean.response.ResQuesRecord
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_ques_detail.*
import org.json.JSONObject
import unnamed.ToastUtils
import java.util.ArrayList

class QuesDetailActivity : UIActivity() {
    private val TAG = javaClass.name

    /**
     * Set once in init from the "obj" extra and read again in the note-button handler; the `!!` in
     * init means the activity throws if launched without that extra.
     */
    private var note: ResQuesRecord.ListBean? = null
    /**
     * Replaced entirely by each getParse result; only element 0 is ever displayed.
     */
    var res = ArrayList<ResQuesAndParse>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_detail)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getText(R.string.nodeDetail), this@QuesDetailActivity)
        intent.extras?.run {
            note = getParcelable("obj")
            getParse(note!!.questionId)//用户易错题记录中显示试题详情
        }
    }

    private fun showInView() {
        // An empty result leaves every view as the layout defines it and attaches no note-button
        // listener.
        if (res.isNotEmpty()) {
            res[0].run {
                tAccuracy2.text = "正确率：${questionAnalysisDTO.correctRate}"
                tAnswer.text = "正确答案：${questionAnalysisDTO.sanswer}"
                tAnswer2.text = "易错选项：${questionAnalysisDTO.fallibility}"
                tParse.text = "解析：${questionAnalysisDTO.explainText}"
                tYours.text = "您的答案：${questionDTO.answer}"
                tNote.text = "笔记：${questionAnalysisDTO.note}"
                btnWriteNote.setOnClickListener {
                    // A missing analysis or note pre-fills the input window with an empty string
                    // instead of passing null on.
                    val s = if (questionAnalysisDTO != null && questionAnalysisDTO.note != null)
                        questionAnalysisDTO.note else ""
                    showInputWindow(this@QuesDetailActivity.note!!.questionId, s)
                }
                //题目选项组
                if (questionDTO.type == 1 || questionDTO.type == 3) {
                    rdgDetail.visibility = View.VISIBLE
                    rdgDetail.bindQuestion(questionDTO)
                    rdgDetail.setEnable(false)
                } else {
                    ckgDetail.visibility = View.VISIBLE
                    ckgDetail.bindQuestion(questionDTO)
                    ckgDetail.setNextVisibility(View.GONE)
                    ckgDetail.setEnable(false)
                }
            }
        }
    }

    /**
     * 显示笔记输入窗口
     */
    private fun showInputWindow(id: Int, str: String) {
        // The listener's index is ignored; the window itself is handed to commitNote so it closes
        // only after the note is saved.
        PopWindowUtil.getNoteInput(this@QuesDetailActivity, object : PopWindowUtil.InputResultListener {
            override fun onResult(index: Int, content: String, window: PopupWindow) {
                commitNote(id, content, window)
            }
        }, str).showAsDropDown(cvTitle)
    }

    /**
     * 提交笔记，更新显示
     *
     * @param queId 题目id
     * @param noteContent 笔记内容
     */
    private fun commitNote(queId: Int, noteContent: String, popupWindow: PopupWindow) {
        val jsonObject = JSONObject()
        jsonObject.put("questionId", queId)
        jsonObject.put("notes", noteContent)
        // On success the note view is updated locally with the text just sent, without refetching.
        // On failure only a toast appears and the popup stays open, keeping the typed text for
        // another try.
        OkHttpUtil.getInstance().requestPostJson(Api().POST_QUES_NOTE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                tNote.text = "笔记：$noteContent"
                popupWindow.dismiss()
            }

            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showFormattedToast(s)
            }
        }, getToken(), jsonObject.toString())
    }


    private fun getParse(i: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QUES_AND_PARSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp) {
                // The response data is parsed as a list even though only its first entry is used.
                res = GsonUtil.parseList(resp.data,ResQuesAndParse::class.java)
                showInView()
            }

            override fun OnFailed(s: String, code: Int) {
                ToastUtils.showFormattedToast(s)
            }
        }, getToken(), Param("questionId",i))
    }


}
