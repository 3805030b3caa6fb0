/*
 * Shows a two-page pager of teaching-evaluation feedback, with a list page and an application
 * page, switched by the rgTab radio group. A title-bar action opens
 * ApplyEvaluationFeedbackActivity with this screen's own extras under request code 0x33. Both
 * fragments get the intent's extras as their arguments. The fragments are created only when the
 * intent carries extras, and initFragment must run before the adapter is built from the shared
 * fragments list.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.request.evaluation.ReqApplyFeedBack
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.evaluation_teaching.TEvaluationApplyFragment
import com.norroza.online.edu.view.fragment.evaluation_teaching.TEvaluationListFragment
import kotlinx.android.synthetic.main.activity_evalution_feedback.*
import unnamed.show
import unnamed.txtRes

class EvaluationFeedbackActivity : UIActivity() {
    private var universityId = -1
    /**
     * Filled by initFragment and passed to the pager adapter; the order of its entries sets the
     * page indices.
     */
    private val fragments = arrayListOf<Fragment>()
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evalution_feedback)
        cvTitle.setTitleWithBack(getString(R.string.评教反馈), this)
        cvTitle.rightTxtView.txtRes(R.string.申请)
        cvTitle.rightTxtView.show(true)
        cvTitle.rightTxtView.setOnClickListener {
            startActivityForResult(ApplyEvaluationFeedbackActivity::class.java, intent.extras!!, 0x33)
        }
        // rbAll selects page 0 and any other checked id selects page 1, which matches the order in
        // which initFragment adds the fragments.
        rgTab.setOnCheckedChangeListener { _, id ->
            if (id == R.id.rbAll) vpPager.currentItem = 0
            else vpPager.currentItem = 1
        }


        // Without extras, initFragment is skipped, the pager gets an empty list, and universityId
        // stays -1.
        intent?.extras?.run {
            universityId = getInt("universityId")
            initFragment()
        }
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)

    }

    /**
     * Index 0 is the list fragment and index 1 is the application fragment; each gets the intent's
     * extras as its arguments.
     */
    private fun initFragment() {
        val fragment0 = TEvaluationListFragment()
        val fragment1 = TEvaluationApplyFragment()
        fragment0.run { arguments = intent.extras }
        fragments.add(fragment0)
        fragment1.run { arguments = intent.extras }
        fragments.add(fragment1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun addApply(start: Long, end: Long, mark: String) {
        showLoading(false)
        val back = ReqApplyFeedBack(universityId, user_2?.id, user_2?.name, user_2?.phone, start, end, mark)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.ADD_FEEDBACK_APPLY, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(back))
    }

}
