package com.norroza.online.edu.view.activity

import android.content.Intent
import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.fragment.change_class.NoticeOSFragment
import com.norroza.online.edu.view.fragment.examine.NoticeExamineFragment
import com.norroza.online.edu.view.fragment.join_class.NoticeClassFragment
import com.norroza.online.edu.view.fragment.live.NoticeLiveFragment
import com.norroza.online.edu.view.fragment.ques_manage.NoticeQuesFreeBackFragment
import com.norroza.online.edu.view.fragment.questionnaire.NoticeQuestionnaireFragment
import com.norroza.online.edu.view.fragment.sign.NoticeAttendanceFragment
import com.norroza.online.edu.view.fragment.sign.NoticeCourseFragment
import com.norroza.online.edu.view.fragment.sign.NoticeExamFragment
import com.norroza.online.edu.view.fragment.sign.NoticeQuesFragment
import com.norroza.online.edu.view.fragment.sign.NoticeSignFragment
import com.norroza.online.edu.view.fragment.sign.NoticeWorkFragment
import com.norroza.online.edu.view.fragment.stu_evaluation.NoticeEvaluationFragment
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONObject

import unnamed.ToastUtils

/**
 *  消息列表
 */
class NoticeListActivity : UIActivity() {
    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_major_type)

        // getInt gives 0 when the key is absent and null when there are no extras. Both fall
        // through to the else branch of getFragment.
        val type = intent?.extras?.getInt("type")
        val fm = supportFragmentManager.beginTransaction()

        // getFragment also sets the title bar text, so it must run after setContentView.
        fm.replace(R.id.flContainer, getFragment(type))

        fm.commit()
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = getString(R.string.全部已读)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            readAll(type)
        }
    }

    /**
     * Maps a message type to its fragment and sets the title as a side effect. Types 3, 4 and 6
     * share NoticeQuesFragment, and 9 and 10 share NoticeOSFragment. Any other value, including
     * null, gets the generic title and NoticeQuesFragment.
     */
    private fun getFragment(t: Int?): UIFragment {
        val fragment: UIFragment
        when (t) {
            1 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.上课提醒), this)
                fragment = NoticeCourseFragment()
            }
            2 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.作业提醒), this)
                fragment = NoticeWorkFragment()
            }
            6 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.学员分配提醒), this)
                fragment = NoticeQuesFragment()
            }
            4 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.审核提醒), this)
                fragment = NoticeQuesFragment()
            }
            3 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问题回复), this)
                fragment = NoticeQuesFragment()
            }
            5 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.考试通知), this)
                fragment = NoticeExamFragment()
            }
            7 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.请假通知), this)
                fragment = NoticeAttendanceFragment()
            }
            8 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.签到通知), this)
                fragment = NoticeSignFragment()
            }
            9 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.系统通知), this)
                fragment = NoticeOSFragment()
            }
            10 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.通知列表), this)
                fragment = NoticeOSFragment()
            }
            11 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问题反馈), this)
                fragment = NoticeQuesFreeBackFragment()
            }
            12 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.考核通知), this)
                fragment = NoticeExamineFragment()
            }
            13 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.班级通知), this)
                fragment = NoticeClassFragment()
            }
            14 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.直播通知), this)
                fragment = NoticeLiveFragment()
            }
            15 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问卷调查), this)
                fragment = NoticeQuestionnaireFragment()
            }
            29 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.评教通知), this)
                fragment = NoticeEvaluationFragment()
            }
            else -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.通知列表), this)
                fragment = NoticeQuesFragment()
            }
        }
        return fragment
    }
    private fun readAll(type: Int?) {
        showLoading(TAG)
        // messageId is sent empty and readType as the string "1". When type is null,
        // JSONObject.put with null removes the key, so messageType is omitted.
        val obj = JSONObject()
        obj.put("messageId", "")
        obj.put("messageType", type)
        obj.put("readType", "1")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A fresh fragment instance replaces the old one so its list loads again.
                // commitAllowingStateLoss is used because the callback can arrive after state is
                // saved, when commit would throw IllegalStateException.
                val fm = supportFragmentManager.beginTransaction()
                fm.replace(R.id.flContainer, getFragment(type))
                fm.commitAllowingStateLoss()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), obj.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
