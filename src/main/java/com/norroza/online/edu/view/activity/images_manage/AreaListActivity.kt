package com.norroza.online.edu.view.activity.images_manage

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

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
import com.norroza.online.edu.view.activity.images_manage.class_room.TClassRoomListActivity
import com.norroza.online.edu.view.fragment.images_mange.PlaceListFragment

import kotlinx.android.synthetic.main.activity_patrol_manage.*

import unnamed.ToastUtils

/**
 * 校区列表（巡检管理 or 直播教室列表
 * 1正常巡检
 * 2直播教室
 */
class AreaListActivity: UIActivity() {
    private val tag = this::class.java.name
    private var type: Int = 1//类型
    private val fragments = mutableListOf<Fragment>()
    private val frg = PlaceListFragment()
    private val schoolCampus = arrayListOf<SchoolCampus>()
    /**
     * Position 0 is the "全部" entry once campuses load, and real campuses start at 1.
     */
    private var tabPos = 0//点击的tab位置

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_manage)
        init()
    }

    private fun init(){
        intent?.let {
            it.extras?.let { bundle ->
                val type = bundle.getInt("type")

                if (type == 2) {
                    cvTitle.setTitleWithBack(resources.getString(R.string.classRoomManage), this)
                    cvTitle.rightTxtView.text = getString(R.string.查看记录)
                    cvTitle.rightTxtView.setOnClickListener {
                        startActivity(TClassRoomListActivity::class.java,intent.extras)
                    }
                } else {
                    cvTitle.setTitleWithBack(resources.getString(R.string.areaManage), this)
                }

                // Only reached when extras exist, so the later extras!! in the request does not
                // throw.
                getSchoolCampus()

            }
        }
    }




    private fun initFragment() {
        val bundle = intent.extras
        // Position 0 ("全部", id -1) and an empty list add no campus filter, so the fragment gets
        // only the incoming extras. tabPos is still 0 on first load, so the first page is always
        // unfiltered.
        if (tabPos in 1 until schoolCampus.size) {
            bundle?.putLong("campusId", schoolCampus[tabPos].id)
            bundle?.putString("campusName", schoolCampus[tabPos].campusName)

        }
        frg.arguments = bundle
        fragments.add(frg)
        vpPager.adapter = FrgViewPagerAdapter(supportFragmentManager, fragments)

    }

    private fun notifyFrg() {
        // The index comes from a tab click on the same list, so it is in range. Clicking "全部"
        // passes id -1 to the fragment.
        frg.notifyCampus(schoolCampus[tabPos].id,schoolCampus[tabPos].campusName)
    }

    /**
     * 获取本校校区
     */
    private fun getSchoolCampus() {
        showLoading(tag)
        val httpUtil = OkHttpUtil.getInstance()
        val url = ImagePatrolApi.GET_UNIVERSITY_AREAS
        val back: NetCallBack = object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // addAll appends. This request runs once per onCreate, so no duplicates build up.
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                // The tab row and its "全部" entry appear only when at least one campus came back.
                // With none, the page still loads without tabs.
                if (schoolCampus.isNotEmpty()) {
                    val chooseItem = SchoolCampus()
                    chooseItem.isSelected = true
                    chooseItem.campusName = "全部"
                    chooseItem.id = -1
                    schoolCampus.add(0, chooseItem)
                    setTopAdapter()
                }
                // The pager gets its fragment only after a successful response. On failure it
                // stays empty.
                initFragment()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }
        httpUtil.requestAsyncGet(url, tag, back, getToken(),
            Param("universityId", intent.extras!!.getInt("schoolId"))
        )
    }

    private fun setTopAdapter() {
        rvTop.visibility = View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        val adapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = adapter
        adapter.setOnItemClickListener(object :CampusTabAdapter.CampusTabItemClickListener{
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                tabPos = pos
                notifyFrg()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment is held in a field, so results are forwarded to it directly.
        frg.onActivityResult(requestCode, resultCode, data)

    }
}
