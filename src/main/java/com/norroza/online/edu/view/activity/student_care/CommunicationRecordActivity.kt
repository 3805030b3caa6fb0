/*
 * Shows communication records split into eight tabs, one CommunicationListFragment per care type,
 * filtered by a selected class and a search text. init builds the tab strip and the ViewPager from
 * two lists kept in the same order, so a tab index is also a page index, and then calls getClass
 * to load the teacher's classes. Once a class is chosen, its id and the current search text are
 * pushed to every fragment through setType. Typing in the search box, picking another class and an
 * OK result with request code 274 all repeat that push.
 */
package com.norroza.online.edu.view.activity.student_care

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.common.adapter.student_careful.CommunicationTabAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.student_care.CommunicationListFragment
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

/**
 * 沟通记录
 */
class CommunicationRecordActivity : UIActivity() {

    private val tag = this::class.java.name


    /**
     * Request code compared in onActivityResult. Only a result with this code, RESULT_OK and
     * non-null extras refreshes the lists.
     */
    private var REQ_CODE = 274

    /**
     * Tab entries pair a label with a care-type code. Index i here must describe fragments[i],
     * which onPageSelected relies on.
     */
    private val tabs = ArrayList<BaseData>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Each fragment shows one care type. The type code it gets is set in notifyFragment, not at
     * construction.
     */
    private val carefulType0Fragment = CommunicationListFragment()
    private val carefulType1Fragment = CommunicationListFragment()
    private val carefulType2Fragment = CommunicationListFragment()
    private val carefulType3Fragment = CommunicationListFragment()


    private val studentHelpFragment = CommunicationListFragment()
    private val studentOnlineFragment = CommunicationListFragment()
    private val dormCareFragment = CommunicationListFragment()
    private val classroomCareFragment = CommunicationListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_communication_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.communicationRecord), this)
        val tab = CommunicationTabAdapter(tabs)
        findViewById<RecyclerView>(R.id.rvTop).layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvTop).adapter = tab
        // Tapping a tab moves the pager to the same index, and the page listener then updates the
        // highlighted tab.
        tab.setOnItemClickListener(object : CommunicationTabAdapter.CommunicationTabClickListener {
            override fun onItemClicked(pos: Int, data: BaseData) {
                findViewById<ViewPager>(R.id.vpPager).currentItem = pos
            }
        })
        val text = findViewById<ClearEditText>(R.id.edtSearch)
        text?.let {
            // Every text change reloads all eight fragments with the new text and the current
            // classId, which is still -1 if no class has loaded yet.
            it.afterTextChanged { string ->
                run {
                    notifyFragment(string)
                }
            }
        }

        tabs.add(BaseData(getString(R.string.学生帮助), 6))
        tabs.add(BaseData(getString(R.string.学生线上沟通), 7))
        tabs.add(BaseData(getString(R.string.宿舍关心), 4))
        tabs.add(BaseData(getString(R.string.教室关心), 5))
        tabs.add(BaseData(getString(R.string.carefulType1), 0))
        tabs.add(BaseData(getString(R.string.carefulType2), 1))
        tabs.add(BaseData(getString(R.string.carefulType3), 2))
        tabs.add(BaseData(getString(R.string.carefulType4), 3))
        // The first tab, code 6, starts highlighted to match page 0, studentHelpFragment.
        tabs.first().isSelect = true
        findViewById<RelativeLayout>(R.id.rlSelect).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvType).setOnClickListener { showPop() }


        initFragment()
        findViewById<ViewPager>(R.id.vpPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.vpPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // checkOne takes the dataId, not the position. For example, swiping to page 2
                // marks the tab with code 4.
                tab.checkOne(tabs[position].getDataId())
                tab.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rvTop).smoothScrollToPosition(position)
            }
        })
        // Loaded last, after the pager exists, because a successful load calls setSelect, which
        // refreshes the fragments.
        getClass()

    }

    private fun initFragment() {
        // The order must follow tabs: codes 6, 7, 4, 5, 0, 1, 2, 3.
        with(fragments) {
            add(studentHelpFragment)
            add(studentOnlineFragment)
            add(dormCareFragment)
            add(classroomCareFragment)
            add(carefulType0Fragment)
            add(carefulType1Fragment)
            add(carefulType2Fragment)
            add(carefulType3Fragment)
        }
    }

    private fun notifyFragment(string: String) {
        carefulType0Fragment.setType("0", classId, string)
        carefulType1Fragment.setType("1", classId, string)
        carefulType2Fragment.setType("2", classId, string)
        carefulType3Fragment.setType("3", classId, string)

        studentHelpFragment.setType("6", classId, string)
        studentOnlineFragment.setType("7", classId, string)
        dormCareFragment.setType("4", classId, string)
        classroomCareFragment.setType("5", classId, string)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE && data != null && data.extras != null) doIt(findViewById<ClearEditText>(R.id.edtSearch).text.toString())
    }

    /**
     * Same refresh as notifyFragment, used after an activity result with the search box's current
     * text.
     */
    private fun doIt(string: String) {
        carefulType0Fragment.setType("0", classId, string)
        carefulType1Fragment.setType("1", classId, string)
        carefulType2Fragment.setType("2", classId, string)
        carefulType3Fragment.setType("3", classId, string)

        studentHelpFragment.setType("6", classId, string)
        studentOnlineFragment.setType("7", classId, string)
        dormCareFragment.setType("4", classId, string)
        classroomCareFragment.setType("5", classId, string)

    }


    private var cls = ArrayList<ResTeachClass.TeachClass>()
    /**
     * Stays -1 until getClass succeeds and setSelect stores the first matching class.
     */
    private var classId = -1
    private fun getClass() {
        showLoading(tag)
        val pars = ArrayList<Param>()
        // Only the first page of up to 50 classes is requested, so later classes never reach the
        // picker.
        pars.add(Param("pageSize", 50))
        pars.add(Param("pageNum", 1))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                cls.clear()
                // only classes not yet graduated where the user is the instructor
                cls.addAll(rtc.classItemDTOList.filter { it.isGraduated == 0 && it.isInstructor })
                // With at least one class, the first is selected and the fragments load. With
                // none, a toast is shown and classId stays -1.
                if (!cls.isEmpty()) setSelect(0) else ToastUtils.showResToast(R.string.未获取到班级信息)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken(), pars)
    }

    /**
     * i is an index into cls. The label, classId and the fragment contents all switch to that
     * class, keeping the current search text.
     */
    private fun setSelect(i: Int) {
        findViewById<TextView>(R.id.tvType).text = cls[i].name
        classId = cls[i].id
        notifyFragment(findViewById<ClearEditText>(R.id.edtSearch).text.toString())
    }

    private var clss = ArrayList<String>()

    private fun showPop() {
        // Names are rebuilt from cls in the same order, so the picker's options1 index maps
        // straight back to cls in setSelect.
        getStrs()
        DateUtils.showList(this, clss, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                setSelect(options1)
            }
        })
    }

    private fun getStrs() {
        clss.clear()
        cls.forEach { clss.add(it.name) }
    }

}
