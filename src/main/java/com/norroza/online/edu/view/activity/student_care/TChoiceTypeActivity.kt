/*
 * Shows the staff care record type menu: the title's right text and the first item each open their
 * own screen, and the second item finds the user's school, asks the server whether a care task is
 * open there, and then starts a new one or resumes the open one. Every tap first calls hasCache,
 * which shows a dialog when a local draft exists so that the draft is resumed or cleared before
 * anything else opens. The cls list is shared: getClass fills it through addList, and later taps
 * on the second item reuse it instead of fetching again.
 */
package com.norroza.online.edu.view.activity.student_care

import android.graphics.Color
import android.os.Bundle
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_tchoice_type.*
import unnamed.PrefsCache
import unnamed.ToastUtils

/**
 * 教职工关爱记录模块_选择类型
 */
class TChoiceTypeActivity : UIActivity() {
    private val mTAG = javaClass.name
    /**
     * Holds one class per school, keeping the first class that addList saw for each schoolId.
     */
    private val cls = arrayListOf<ResTeachClass.TeachClass>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tchoice_type)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.选择类型), this)
        cvTitle.rightTxtView.setTextColor(Color.parseColor("#1AAD85"))
        cvTitle.rightTxtView.text = getString(R.string.关爱记录)
        cvTitle.rightTxtView.setOnClickListener {
            // hasCache shows its own dialog when it finds a draft, so navigation happens only when
            // no draft is stored.
            if (!hasCache()) {
                Bundle().run { putInt("taskType", 1) }
                startActivity(CommunicationRecordActivity().javaClass)
            }
        }
        findViewById<RelativeLayout>(R.id.rlItem1).setOnClickListener {
            if (!hasCache()) {
                val b = Bundle()
                b.putInt("taskType", 1)
                startActivity(TCareTaskActivity().javaClass, b)
            }
        }
        findViewById<RelativeLayout>(R.id.rlItem2).setOnClickListener {
            if (!hasCache()) {
                if (cls.isNotEmpty()) {
                    // With exactly one school the picker is skipped and the status check runs at
                    // once.
                    if (cls.size == 1) getTaskIn(cls.first().schoolId) else showPop()
                } else getClass()
            }
        }
    }

    /**
     * setCompoundDrawables sizes the icon by its bounds, so setBounds must run first or the icon
     * has no size.
     */
    private fun setRight() {
        findViewById<TextView>(R.id.tvSelect).text = "查看沟通记录"
        val cl = resources.getDrawable(R.mipmap.icon_cl)
        cl.setBounds(0, 0, cl.minimumWidth, cl.minimumHeight)
        findViewById<TextView>(R.id.tvSelect).setCompoundDrawables(null, null, cl, null)
    }

    private fun showPop() {
        val d = arrayListOf<BaseDir>()
        cls.forEach {
            d.add(BaseDir().apply {
                name = it.schoolName
            })
        }
        // pos indexes d, which was built in cls order, so cls[pos] is the class whose school was
        // chosen.
        PopListUtils.showSinglePop(this, getString(R.string.请选择学校), d, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
                getTaskIn(cls[pos].schoolId)
            }
        }).showAsDropDown(cvTitle)
    }

    private fun getClass() {
        // Only the first page, holding at most 100 classes, is requested.
        val params = arrayListOf(Param("pageSize", 100), Param("pageNum", 1))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_EXAM_CLASS_LIST,
            mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                    addList(rtc)
                    // An empty cls here means no returned class passed the filter in addList.
                    if (cls.isEmpty()) ToastUtils.showResToast(R.string.未获取到班级信息)
                    else if (cls.size == 1) getTaskIn(cls.first().schoolId)
                    else showPop()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), params)
    }

    private fun addList(res: ResTeachClass) {
        // Clearing first means a second fetch replaces the list rather than adding duplicate
        // schools.
        cls.clear()
        //所有不重复的学校，要求在职
        val data = res.classItemDTOList
        val hs = HashSet<Int>()
        val d = arrayListOf<ResTeachClass.TeachClass>()

        data.forEach {
            // Keeps a class only when isInstructor is true and isGraduated is not 1, so a class
            // with isGraduated 0 stays and one with 1 is dropped.
            if (it.isInstructor && it.isGraduated != 1)
                d.add(it)
        }

        // The first remaining class of each schoolId stands for its school.
        d.forEach {
            // HashSet.add returns false for a schoolId already seen, so for schoolIds 3, 5, 3 only
            // the first 3 and the 5 are kept.
            if (hs.add(it.schoolId)) cls.add(it)
        }
    }

    private fun getTaskIn(universityId: Int) {
        // The loading indicator stays up through getDetails and is dismissed in whichever callback
        // ends the chain.
        showLoading(mTAG)
        val params = arrayListOf(Param("universityId", universityId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_TASK_STATUS,
            mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.data?.let {
                        // The literal text "null" means no task is open at this school; any other
                        // value is used as the task id.
                        if (it == "null") {
                            dismissLoading()
                            Bundle().apply {
                                putInt("taskType", 2)
                                // The chosen universityId is passed on under the key schoolId.
                                putInt("schoolId", universityId)
                                startActivity(CareTypeActivity::class.java, this)
                            }
                        } else getDetails(it)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), params)
    }

    private fun getDetails(taskId: String) {
        val params = arrayListOf(Param("taskId", taskId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS,
            mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    showToast(getString(R.string.您还有未完成的沟通记录))
                    // The parsed task is turned back into JSON and passed as the "record" extra.
                    val task = GsonUtil.fromJson(resp?.data, CarefulTask().javaClass) as CarefulTask
                    Bundle().run {
                        putInt("taskType", 1)
                        putString("record", GsonUtil.toJson(task))
                        startActivity(CareFlowRecordActivity().javaClass, this)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), params)
    }

    private fun hasCache(): Boolean {
        // The "careful" key holds a CarefulTask as JSON; an absent or empty value means no draft.
        val cache = PrefsCache.getInstance().getString("careful")
        if (cache.isNullOrEmpty()) {
            return false
        }
        val cs = GsonUtil.fromJson(cache, CarefulTask::class.java) as CarefulTask
        // c_type decides which screen the dialog resumes.
        showCacheNotice(cs.c_type)
        return true
    }

    private fun showCacheNotice(type: Int) {
        val msgDlg = MessageDialog.createWithButtons(getString(R.string.msg_title), getString(R.string.您还有未完成的沟通记录msg), getString(R.string.clearCache), getString(R.string.继续沟通), true)
        msgDlg.setOnMessageDialogListener { v, which ->
            msgDlg.dismiss()
            // which 1 resumes the draft by type, so 4 or 5 opens CareFlowRecordActivity, 6 or 7
            // opens CareSimpleRecordActivity and any other type, such as 2, opens
            // CommunicationActivity; any other which asks for confirmation before clearing.
            if (which == 1) {
                when (type) {
                    4, 5 -> startActivitys(CareFlowRecordActivity::class.java)
                    6, 7 -> startActivitys(CareSimpleRecordActivity::class.java)
                    else -> startActivitys(CommunicationActivity::class.java)
                }
            } else {
                showConfirmDlg({ v, which ->
                    if (which == 1) {
                        // The draft is removed only when the confirm dialog also reports 1.
                        clearCache()
                    }
                }, getString(R.string.清除确认msg))
            }
        }
        msgDlg.show(supportFragmentManager, mTAG)
    }

    private fun clearCache() {
        // Once the key is removed, hasCache returns false and the menu items navigate again.
        PrefsCache.getInstance().remove("careful")
    }
}
