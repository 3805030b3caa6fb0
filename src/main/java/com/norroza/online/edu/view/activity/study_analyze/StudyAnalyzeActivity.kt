/*
 * Shows analysis for one class as a two-page pager, a chart fragment and a student list fragment,
 * both driven by a term list fetched from the server. On create, the class and school ids are read
 * from the intent extras and the term list is requested. When it arrives, the term flagged as
 * current is selected and passed to setStuNum. The first selection builds the fragments and
 * attaches the adapter. Later selections, from the picker behind llSelect, only rewrite the
 * fragments' shared "obj" argument and ask each fragment to refresh.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.study_analyze.ClassChartFragment
import com.norroza.online.edu.view.fragment.study_analyze.StudentListFragment

import kotlinx.android.synthetic.main.activity_study_analyze.*

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

class StudyAnalyzeActivity : UIActivity() {
    private val tag = javaClass.name
    private var REQ_CODE = 274
    private var classId = -1
    private var schoolId = -1


    /**
     * Page order follows insertion, f1 then f2, which matches the rgTab mapping of rd1 to page 0
     * and anything else to page 1.
     */
    private val fragments = ArrayList<Fragment>()
    private val f1 = ClassChartFragment()
    private val f2 = StudentListFragment()


    internal var stuNumIndex = 0 // 选中的学期下标
    internal val stuNum = ArrayList<ResSchoolNum>()// 学期列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_analyze)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.studyAnalyze), this)
        // With no extras the title keeps the default string and no term request is sent, so the
        // pager never gets an adapter.
        intent?.extras?.let {
            cvTitle.setTitleWithBack(it.getString("className", ""), this)
            classId = it.getInt("classId")
            // The school id defaults to -1 and is sent unchanged as universityId in getStuNum.
            schoolId = it.getInt("schoolId", -1)
            getStuNum()
        }

        rd1.text = resources.getString(R.string.analyzeChart)
        rd2.text = resources.getString(R.string.studentList)

        rgTab.setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rd1 -> vpPager.currentItem = 0
                else -> vpPager.currentItem = 1
            }
        }

        llSelect.setOnClickListener {
            // The picker index is stored in stuNumIndex before setStuNum runs, so the label shows
            // the newly picked term.
            PickerFactory.showSchoolPicker(this, stuNum, OnOptionsSelectListener { index, _, _, _ ->
                // 修改了数据
                stuNumIndex = index
                setStuNum(index)
            })
        }

    }

    private var isInit = false
    /**
     * Requires a non-empty stuNum and an in-range stuNumIndex. It sets isInit so that every later
     * selection goes through notifyFragment instead of building a second adapter.
     */
    private fun initFragment() {
        fragments.clear()
        isInit = true
        val extras = intent.extras
        // Both fragments receive the same Bundle, with the selected term serialized to JSON under
        // "obj".
        extras?.let { it.putString("obj", GsonUtil.toJson(stuNum[stuNumIndex])) }
        f1.arguments = extras
        f2.arguments = extras
        fragments.add(f1)
        fragments.add(f2)
        vpPager.adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    /**
     * Rewrites "obj" with the newly selected term, then triggers each fragment's own refresh while
     * the pager and its adapter stay in place.
     */
    private fun notifyFragment() {
        val extras = intent.extras
        extras?.let { it.putString("obj", GsonUtil.toJson(stuNum[stuNumIndex])) }
        f1.arguments = extras
        f1.notifyFragment()

        f2.arguments = extras
        f2.notifyFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE) {
            data?.let {
                it.extras?.let { bundle -> }
            }
        }
    }

    private fun setRight(show: Int) {
        if (show == 0) {
            cvTitle.rightTxtView.text = ""
            cvTitle.rightTxtView.setCompoundDrawables(null, null, null, null)
        } else {
            cvTitle.rightTxtView.text = resources.getString(R.string.filter)
            val drawable = resources.getDrawable(R.mipmap.btn_sx).apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
            cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * 获取学期列表
     */
    private fun getStuNum() {
        val param = ArrayList<Param>()
        param.add(Param("universityId", schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_SCHOOL_CTTERMS,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The fetched list replaces any earlier content of stuNum rather than adding
                    // to it.
                    val schools = GsonUtil.parseList(resp?.data, ResSchoolNum()::class.java)
                    stuNum.clear()
                    stuNum.addAll(schools)
                    setStuNum()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), param
        )
    }

    /**
     * Picks the first term whose currentTerm is 1. For example, with currentTerm values [0, 1, 1],
     * stuNumIndex becomes 1. If no term matches, stuNumIndex keeps its previous value, which
     * starts at 0.
     */
    private fun setStuNum() {
        for (item in stuNum) {
            if (item.currentTerm == 1) {
                stuNumIndex = stuNum.indexOf(item)
                break
            }
        }
        setStuNum(stuNumIndex)
    }

    internal fun setStuNum(index: Int) {
        // If the list is empty, any index fails this check, so the label shows the no-data text
        // and the fragments are never created.
        if (index < stuNum.size) {
            tvSelect?.let { weekSchedule ->
                weekSchedule.text = stuNum[stuNumIndex].name
            }
            stuNumIndex = index
            if (!isInit) {
                initFragment()
            } else {
                notifyFragment()
            }
        } else {
            tvSelect?.text = "暂无数据"
        }
    }

}
