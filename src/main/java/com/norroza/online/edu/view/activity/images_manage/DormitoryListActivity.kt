/*
 * Shows a dormitory list for one school on two pager pages, one for selected places and one for
 * selectable ones, optionally narrowed to a campus. The launch extras drive the screen: isNow
 * picks the labels and title, and schoolId is sent to fetch the campus list. The same extras are
 * passed to both PlaceListFragment pages and to TDormitoryListActivity. The pager is built once
 * the campus request succeeds. The campus tab row appears only when campuses come back, and
 * tapping a tab pushes that campus to both pages.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.os.Bundle
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.base.FrgViewPagerAdapter
import com.norroza.online.edu.common.adapter.images_manage.CampusTabAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.dormitory.TDormitoryListActivity
import com.norroza.online.edu.view.fragment.images_mange.PlaceListFragment

import kotlinx.android.synthetic.main.activity_patrol_manage.*

import unnamed.ToastUtils

class DormitoryListActivity : UIActivity() {
    /**
     * Serves both as the network request tag and as the loading key.
     */
    private val tag = this::class.java.name

    private val frg = PlaceListFragment()
    private val frg2 = PlaceListFragment()
    private val schoolCampus = ArrayList<SchoolCampus>()
    /**
     * Index into schoolCampus of the chosen tab; once the "全部" entry has been inserted, index 0
     * means all campuses.
     */
    private var tabPos: Int = 0
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_manage)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.宿舍列表), this)
        rgTab.visibility = View.VISIBLE
        // The record link text shows only on the first page of current-term lists; pre-selection
        // labels never contain "当期", so their title text is left as it is.
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rd1.id) {
                vpPager.currentItem = 0
                if (rd1.text.contains("当期")) {
                    cvTitle.rightTxtView.text = getString(R.string.查看记录)
                }
            } else {
                vpPager.currentItem = 1
                if (rd1.text.contains("当期")) {
                    cvTitle.rightTxtView.text = ""
                }
            }
        }
        cvTitle.rightTxtView.setOnClickListener {
            startActivity(TDormitoryListActivity::class.java, intent.extras)
        }

        // Without extras the radio buttons stay hidden and neither campuses nor pages are loaded.
        intent?.extras?.let {
            rd1.visibility = View.VISIBLE
            rd2.visibility = View.VISIBLE
            if (it.getInt("isNow") == 0) {
                cvTitle.setTitleWithBack(resources.getString(R.string.nowDormitory), this)
                cvTitle.rightTxtView.text = getString(R.string.查看记录)
                rd1.text = "当期已选"
                rd2.text = "当期可选"
            } else {
                cvTitle.setTitleWithBack(resources.getString(R.string.nextDormitory), this)
                rd1.text = "预选已选"
                rd2.text = "预选可选"
            }
            getSchoolCampus()
        }
    }

    private fun initFragment() {
        val frgs = ArrayList<PlaceListFragment>()
        var bd1 = intent.extras
        var bd2 = intent.extras

        // tabPos > 0 skips the "全部" entry at index 0, so the pages start unfiltered; on the first
        // build tabPos is still 0, so no campus is written.
        if (tabPos < schoolCampus.size && tabPos > 0) {
            bd1?.putLong("campusId", schoolCampus[tabPos].id)
            bd1?.putString("campusName", schoolCampus[tabPos].campusName)
            bd2?.putLong("campusId", schoolCampus[tabPos].id)
            bd2?.putString("campusName", schoolCampus[tabPos].campusName)
        }

        // Page 0 (frg2) gets status 1 and page 1 (frg) gets status 0, matching the rd1 and rd2
        // order used by the tab listener.
        bd1?.putInt("status", 1)
        bd2?.putInt("status", 0)

        frg2.arguments = bd1
        frgs.add(frg2)

        frg.arguments = bd2
        frgs.add(frg)
        vpPager.adapter = FrgViewPagerAdapter(supportFragmentManager, frgs)
    }

    /**通知子页面校区切换*/
    private fun notifyFrg() {
        // For the "全部" tab this sends id -1, so the pages receive that value rather than a real
        // campus id.
        frg.notifyCampus(schoolCampus[tabPos].id, schoolCampus[tabPos].campusName)
        frg2.notifyCampus(schoolCampus[tabPos].id, schoolCampus[tabPos].campusName)
    }

    private fun getSchoolCampus() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                if (schoolCampus.isNotEmpty()) {
                    val schoolCampus2 = SchoolCampus()
                    schoolCampus2.isSelected = true
                    schoolCampus2.campusName = "全部"
                    schoolCampus2.id = -1
                    // The "全部" entry with id -1 goes to index 0 and starts selected, so two real
                    // campuses give three tabs, with tab 0 meaning all.
                    schoolCampus.add(0, schoolCampus2)
                    setTopAdapter()
                }
                // This runs even when no campuses come back, so the pages still load, just without
                // a tab row.
                initFragment()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure no pager adapter is set, so neither page is shown.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(),
                Param("universityId", intent.extras?.getInt("schoolId") ?: throw NullPointerException()))

    }

    private fun setTopAdapter() {
        rvTop.visibility = View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        val tabAdapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = tabAdapter
        tabAdapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                // pos lines up with schoolCampus because the adapter was built from that same
                // list.
                tabPos = pos
                notifyFrg()
            }

        })

    }


}
