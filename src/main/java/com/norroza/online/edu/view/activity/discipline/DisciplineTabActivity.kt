/*
 * Shows a class's discipline records in two tabs, class records and behavior records, filtered by
 * school term. onCreate decodes the class from the "obj" extra and requests the term list for its
 * school. On success the current term is chosen, and both fragments are created with that term's
 * start and end dates. The term picker behind llSelect is shown only on the first tab, and a new
 * pick updates the label and pushes the dates into the class fragment alone. stuNum and
 * stuNumIndex are shared by the picker, the label and the fragments.
 */
package com.norroza.online.edu.view.activity.discipline

import unnamed.DateUtils
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.check_behavior.BehaviorDisciplineFragment
import com.norroza.online.edu.view.fragment.check_behavior.ClassDisciplineFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.NoScrollViewPager

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils
import unnamed.txtRes

class DisciplineTabActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discipline_tab)
        init()
        // Without extras no class is decoded and no terms are requested, so the pager is left
        // without an adapter.
        intent?.extras?.let {
            cls = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            getStuNum()
        }
    }

    private var clss: ClassDisciplineFragment? = null
    private var behavior: BehaviorDisciplineFragment? = null
    /**
     * Index into stuNum of the selected term; it is read by initFragment, notifyFrg and the
     * picker.
     */
    private var stuNumIndex = 0
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.disciplineRecord), this)
        findViewById<LinearLayout>(R.id.llSelect)
                .setOnClickListener { showSchoolNum() }
        // Tab rd1 shows page 0 together with the term selector; any other checked id shows page 1
        // and hides the selector.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { radioGroup, i ->
            if (i == findViewById<RadioButton>(R.id.rd1).id) {
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(0)
                findViewById<LinearLayout>(R.id.llSelect).setVisibility(View.VISIBLE)
            } else {
                findViewById<LinearLayout>(R.id.llSelect).setVisibility(View.GONE)
                findViewById<NoScrollViewPager>(R.id.vpPager).setCurrentItem(1)
            }
        }
    }

    /**
     * Called only after stuNum is non-empty, so stuNum[stuNumIndex] exists. Each fragment gets the
     * intent extras plus "start" and "end" from the selected term.
     */
    private fun initFragment() {
        val bundle = intent.extras
        val bundle2 = intent.extras
        bundle?.putString("start", stuNum[stuNumIndex].startDate)
        bundle?.putString("end", stuNum[stuNumIndex].endDate)
        bundle2?.putString("start", stuNum[stuNumIndex].startDate)
        bundle2?.putString("end", stuNum[stuNumIndex].endDate)
        clss = ClassDisciplineFragment()
        clss?.arguments = bundle
        behavior = BehaviorDisciplineFragment()
        behavior?.arguments = bundle2

        findViewById<NoScrollViewPager>(R.id.vpPager)
                .setAdapter(FragmentViewPagerAdapter(supportFragmentManager, arrayListOf<Fragment?>(clss, behavior)))
    }


    /**
     * Only the class fragment receives new dates; the behavior fragment keeps the dates from its
     * arguments.
     */
    private fun notifyFrg() {
        clss?.setDate(stuNum[stuNumIndex].startDate, stuNum[stuNumIndex].endDate)
    }


    private fun showSchoolNum() {
        if (stuNum.isNotEmpty()) {
            // names follows stuNum order, so the picker's options1 is directly an index into
            // stuNum.
            val names: ArrayList<String> = ArrayList()
            stuNum.forEach {
                names.add(it.name)
            }
            DateUtils.showList(this, names, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Re-picking the term that is already selected does nothing.
                    if (stuNumIndex != options1) {
                        stuNumIndex = options1
                        setStuNum(stuNumIndex)
                        notifyFrg()
                    }
                }
            })
        }
    }

    private fun getStuNum() {
        showLoading(mTag)
        val params: ArrayList<Param> = ArrayList()
        // cls must have been set from the "obj" extra; the school id is sent as "universityId".
        cls!!.schoolId.let { params.add(Param("universityId", it)) }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_CTTERMS_2, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list: ArrayList<ResSchoolNum> = GsonUtil.parseList(resp?.data, ResSchoolNum().javaClass)
                stuNum.clear()
                stuNum.addAll(list)
                // getCurrent sets stuNumIndex before initFragment reads it; the loading indicator
                // is cleared on both the success and failure paths.
                getCurrent()
                if (stuNum.isNotEmpty()) initFragment()
                dismissLoading()
            }

            // A failure shows the message and clears loading, leaving stuNum and the fragments as
            // they were.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }

    private var cls: ResTeachClass.TeachClass? = null
    private val stuNum: ArrayList<ResSchoolNum> = ArrayList()

    /**
     * Picks the first term with currentTerm == 1, or index 0 if there is none. For example, flags
     * [0, 1, 1] give 1, flags [0, 0] give 0, and an empty list gives 0, which setStuNum rejects.
     */
    private fun getCurrent() {
        var index = 0
        var position = 0
        for (el in stuNum) {
            if (el.currentTerm == 1) {
                index = position
                break
            }
            position++
        }

        setStuNum(index)
    }

    /**
     * An index outside stuNum leaves stuNumIndex unchanged and shows the noData text; the selector
     * is made visible in both cases.
     */
    private fun setStuNum(index: Int) {
        findViewById<LinearLayout>(R.id.llSelect).setVisibility(View.VISIBLE)
        if (index < stuNum.size) {
            this.stuNumIndex = index
            findViewById<TextView>(R.id.tvSelect)?.text = stuNum[stuNumIndex].name
        } else {
            findViewById<TextView>(R.id.tvSelect)?.txtRes(R.string.noData)
        }

    }

}
