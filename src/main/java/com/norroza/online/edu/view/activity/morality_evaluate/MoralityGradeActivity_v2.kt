/*
 * Lets a teacher pick a morality scoring item for the class and students passed in the launching
 * extras, then opens CommitMoralityActivity with that item and a chosen count. init reads the
 * extras and starts the first load: in "write" mode it loads the item list directly, and otherwise
 * it first fetches a switch that decides whether the add/deduct tabs are shown and which scoreType
 * to start with. A separate request decides whether the title's right-hand OS entry is labelled.
 * Every list load reads the shared scoreType, disciplineManagement and pageNum fields and refills
 * adds or downs, which then get a new adapter. Tapping a list row, or returning from the search
 * screen with an item, opens the count popup.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_grade_morality.*
import org.json.JSONArray
import unnamed.ToastUtils

/**
 * 德育评价
 */
class MoralityGradeActivity_v2 : UIActivity() {

    private val TAG = MoralityGradeActivity_v2::class.java.name
    /**
     * Parsed from the "obj" extra; its schoolId is read with !! by every request, so it must be
     * set before any load runs.
     */
    private var sch: ResTeachClass.TeachClass? = null
    private var stus = arrayListOf<DataDir>()

    private val search_req = 0x111
    /**
     * "write" makes the commit screen open for a result, which is then passed back to this
     * activity's caller.
     */
    private var source: String = ""

    private val pageSize = 100
    /**
     * Nothing in this class changes it, so every list response arrives as page 1 and replaces
     * earlier results.
     */
    private var pageNum = 1
    private var name = ""

    private var scoreType = 2 //1为加分，2为减分
    /**
     * Server code for the behaviour category; the default 2 is the same code the first radio
     * button (rdType1) sets.
     */
    private var disciplineManagement = 2

    /**
     * Add items are cached in adds and deduct items in downs; the adapters are built directly on
     * these lists.
     */
    private var adds: ArrayList<ResMoralityItem.ListBean> = arrayListOf()
    private var downs: ArrayList<ResMoralityItem.ListBean> = arrayListOf()

    private val REQ_MORA = 0x147

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grade_morality)
        init()
    }

    private fun init() {
        llSearch.visibility = View.VISIBLE
        cvTitle.setTitleWithBack(resources.getString(R.string.moralityInfo), this)
        intent.extras?.let {
            sch = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass::class.java) as ResTeachClass.TeachClass
            stus = GsonUtil.parseList(it.getString("lst"), DataDir::class.java)
            source = it.getString("source", "")
            // In "write" mode the list loads with the default scoreType 2 (deduct); otherwise
            // setTab picks scoreType once the switch response arrives.
            if (source == "write") getMoralityItem() else getTabSwitch()
            // Independent of the list load above; it only sets the title's right-hand label.
            getOsMoralityItemStatus()
        }
        //写入OS结果
        cvTitle.rightTxtView.setOnClickListener {
            // The OS screen opens only after a deduct list has loaded with at least one item, and
            // it receives the same extras.
            if (!downs.isNullOrEmpty()) startActivity(OSMoralityGradeActivity::class.java, intent.extras)
        }
        //搜索
        edtSearch.isCursorVisible = false
        // Focus is disabled so a tap opens the search screen instead of the keyboard.
        edtSearch.isFocusable = false
        edtSearch.isFocusableInTouchMode = false
        edtSearch.setOnClickListener {
            // The chosen item comes back in onActivityResult under search_req.
            startActivityForResult(MoralitySearchActivity::class.java, intent.extras!!, search_req)
        }
        //行为
        rgType2.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Radio buttons map to codes that are not in order: rdType1→2, rdType2→1,
                // rdType3→4, rdType4→3, rdType5→5. The list is then reloaded with the current
                // scoreType.
                rdType1.id -> disciplineManagement = 2
                rdType2.id -> disciplineManagement = 1
                rdType3.id -> disciplineManagement = 4
                rdType4.id -> disciplineManagement = 3
                rdType5.id -> disciplineManagement = 5
                else -> {}
            }
            getMoralityItem()
        }
        //切换
        rgType.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // rd1 is the add tab: its label grows to 16sp, the other shrinks to 14sp, and the
                // list reloads with scoreType 1.
                R.id.rd1 -> {
                    rd1.textSize = 16f
                    rd2.textSize = 14f
                    scoreType = 1
                    getMoralityItem()
                }
                else -> {
                    rd1.textSize = 14f
                    rd2.textSize = 16f
                    scoreType = 2
                    getMoralityItem()
                }
            }
        }
        rvList.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Takes a JSON array and reads only its first element. For example, [{"assessSwitch":1}] shows
     * the tab bar and starts on add (1), while [{"assessSwitch":0}] or [] hides it and uses deduct
     * (2).
     */
    private fun setTab(res: String) {
        val json = JSONArray(res)
        if (json.length() > 0) {
            val item = json.getJSONObject(0)
            rgType.visibility = if (item.optInt("assessSwitch") == 1) View.VISIBLE else View.GONE
            // Only scoreType is set here; the checked radio button in rgType is not changed.
            scoreType = if (rgType.visibility == View.VISIBLE) 1 else 2
        } else scoreType = 2
        getMoralityItem()
    }

    //获取开关是否打开
    private fun getTabSwitch() {
        // Only this request shows the loading indicator, and both callbacks dismiss it.
        showLoading(TAG)
        val params = arrayListOf<Param>()
        params.add(Param("universityId", sch!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_MORALITY_SWITCH, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        resp?.data?.let {
                            setTab(it)
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken(), params)
    }

    private fun getMoralityItem() {
        val params = arrayListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("name", name))
        params.add(Param("scoreType", scoreType))
        params.add(Param("disciplineManagement", disciplineManagement))
        // Type "1" requests the list used for grading, while the OS check below asks for type "0".
        params.add(Param("type", "1"))
        params.add(Param("universityId", sch!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORALITY_ITEM, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // A null or unparsable body returns without changes, so the previous list
                        // stays on screen.
                        val item = GsonUtil.fromJson(resp?.data, ResMoralityItem::class.java) as? ResMoralityItem ?: return
                        // Because pageNum stays 1, both caches are cleared, which also empties the
                        // list for the tab that is not being reloaded.
                        if (pageNum == 1) {
                            adds.clear()
                            downs.clear()
                        }
                        // The response is routed by the scoreType value at the time it arrives.
                        if (scoreType == 1) {
                            adds.addAll(item.result)
                            setAdd()
                        } else {
                            downs.addAll(item.result)
                            setDown()
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken(), params)
    }

    //os
    private fun getOsMoralityItemStatus() {
        val params = arrayListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        // Always asks for deduct items of type "0", whatever tab is shown.
        params.add(Param("scoreType", 2))
        params.add(Param("type", "0"))
        params.add(Param("universityId", sch!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORALITY_ITEM, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val item = GsonUtil.fromJson(resp?.data, ResMoralityItem::class.java) as? ResMoralityItem ?: return
                        // A null result gives a null lst, which counts as empty and clears the
                        // label.
                        var lst = item.result?.filter {
                            it.assessSwitch == 1
                        }
                        cvTitle.rightTxtView.text = if (lst.isNullOrEmpty()) "" else resources.getString(R.string.moralityOs)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken(), params)
    }

    //加分
    private fun setAdd() {
        // A new adapter is made on every load instead of updating the existing one.
        val mAdapter = MoralityItemAdapter(adds, this)
        rvList.adapter = mAdapter
        mAdapter.setType(MoralityItemAdapter.MoralityType.ADD)
        mAdapter.setOnItemClickListener(object : MoralityItemAdapter.MoralityItemClickListener {
            override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
                showPop(data)
            }
        })
    }

    //减分
    private fun setDown() {
        val mAdapter = MoralityItemAdapter(downs, this)
        rvList.adapter = mAdapter
        mAdapter.setType(MoralityItemAdapter.MoralityType.DOWN)
        mAdapter.setOnItemClickListener(object : MoralityItemAdapter.MoralityItemClickListener {
            override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
                showPop(data)
            }
        })
    }

    /**
     * The popup returns a count. The bundle is the activity's own intent extras, so the class data
     * is passed on together with the added type, item JSON and count.
     */
    private fun showPop(data: ResMoralityItem.ListBean) {
        mPopupWindow = PopWindowUtil.getMoralityPop(this, object : PopWindowUtil.PositionListener {
            override fun onResult(count: Int) {
                val b = intent?.extras
                // The numbering is reversed here: scoreType 1 (add) becomes type 0, and any other
                // scoreType becomes 1.
                b?.putInt("type", if (data.scoreType == 1) 0 else 1)
                b?.putString("item", GsonUtil.toJson(data))//评价项目
                b?.putInt("count", count)//数目
                if (source == "write") {
                    startActivityForResult(CommitMoralityActivity::class.java, b!!, REQ_MORA)
                } else startActivity(CommitMoralityActivity::class.java, b)
            }
        }, data, if (data.scoreType == 1) MoralityItemAdapter.MoralityType.ADD else MoralityItemAdapter.MoralityType.DOWN)
        // The popup is centred over the whole window.
        mPopupWindow?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The search screen returns the chosen item as JSON under "obj", and it is treated
            // like a row tap.
            if (requestCode == search_req) {
                //搜索跳转
                val obj = GsonUtil.fromJson(data?.extras?.getString("obj"), ResMoralityItem.ListBean::class.java) as ResMoralityItem.ListBean
                showPop(obj)
            }
            // In "write" mode, the commit screen's returned extras are handed to setResultOk for
            // this activity's own caller.
            if (requestCode == REQ_MORA) data?.extras?.let { setResultOk(it) }
        }
    }

}
