/*
 * Shows the moral-education grading items for a school, filtered by score direction and discipline
 * category. The school and student list arrive as JSON intent extras. A switch request decides
 * whether the add/deduct selector is shown and which direction loads first. Each later selector
 * change reloads the items into the list for the current direction and rebuilds the RecyclerView
 * adapter.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration

import org.json.JSONArray

import unnamed.DensityUtil
import unnamed.ToastUtils

class OSMoralityGradeActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Parsed from the "obj" extra. Its schoolId is sent as universityId by both requests, so
     * neither request may run while this is null.
     */
    private var sch: ResTeachClass.TeachClass? = null
    /**
     * Parsed from the "lst" extra.
     */
    private var stus = ArrayList<DataDir>()
    private val pageSize = 100
    /**
     * Nothing in this class changes pageNum, so every response counts as the first page and clears
     * both lists before filling one.
     */
    private var pageNum = 1
    /**
     * The search bar is hidden in init, so this filter stays empty.
     */
    private var name = ""
    private var scoreType = 1   //1加分 2是扣分
    /**
     * Default 2 matches rdType1. The rgType2 listener maps rdType1..rdType5 to 2, 1, 4, 3, 5 in
     * that order.
     */
    private var disciplineManagement = 2
    /**
     * Backing lists handed straight to the adapters built in setAdd and setDown.
     */
    private var adds = ArrayList<ResMoralityItem.ListBean>()
    private var downs = ArrayList<ResMoralityItem.ListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grade_morality_os)
        init()
    }

    private fun init() {
        val title = findViewById<CustomTitleBar>(R.id.cvTitle)
        title.setTitleWithBack(getString(R.string.moralityOs), this)
        val bundle = intent.extras
        // Without extras, sch stays null and no request is sent, so the list stays empty.
        if (null != bundle) {
            sch = GsonUtil.fromJson(bundle.getString("obj"), ResTeachClass.TeachClass::class.java) as ResTeachClass.TeachClass
            stus = GsonUtil.parseList(bundle.getString("lst"), DataDir::class.java)
            getTabSwitch()
        }

        // Hiding the search bar leaves no way to set the name filter.
        findViewById<LinearLayout>(R.id.llSearch).visibility = View.GONE
        // Enlarges the checked button to 16sp and shrinks the other to 14sp, then reloads items
        // for the new direction.
        findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { _, i ->
            if (i == R.id.rd1) {
                findViewById<RadioButton>(R.id.rd1).textSize = 16f
                findViewById<RadioButton>(R.id.rd2).textSize = 14f
                scoreType = 1
                getMoralityItem()
            } else {
                findViewById<RadioButton>(R.id.rd1).textSize = 14f
                findViewById<RadioButton>(R.id.rd2).textSize = 16f
                scoreType = 2
                getMoralityItem()
            }
        }
        // An unmatched id keeps the previous category but still triggers a reload.
        findViewById<RadioGroup>(R.id.rgType2).setOnCheckedChangeListener { _, i ->
            when (i) {
                findViewById<RadioButton>(R.id.rdType1).id -> {
                    disciplineManagement = 2
                }
                findViewById<RadioButton>(R.id.rdType2).id -> {
                    disciplineManagement = 1
                }
                findViewById<RadioButton>(R.id.rdType3).id -> {
                    disciplineManagement = 4
                }
                findViewById<RadioButton>(R.id.rdType4).id -> {
                    disciplineManagement = 3
                }
                findViewById<RadioButton>(R.id.rdType5).id -> {
                    disciplineManagement = 5
                }
            }
            getMoralityItem()
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Separates rows with a 5dp white divider.
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                DividerListItemDecoration(this, LinearLayoutManager.VERTICAL,
                        DensityUtil.dp2px(this, 5f), resources.getColor(R.color.white))
        )
    }

    /**
     * Only the first object's assessSwitch is read. For example, [{"assessSwitch":1}] shows the
     * add/deduct selector and loads add items. Any other value hides it and loads deductions. An
     * empty array also falls back to deductions.
     */
    private fun setTab(res: String) {
        val items = JSONArray(res)
        if (items.length() > 0) {
            val item = items.getJSONObject(0)
            val visibility = if (item.optInt("assessSwitch") == 1) View.VISIBLE else View.GONE
            findViewById<RadioGroup>(R.id.rgType).visibility = visibility
            scoreType = if (findViewById<RadioGroup>(R.id.rgType).visibility == View.VISIBLE) 1 else 2
        } else {
            scoreType = 2 //默认为扣分
        }
        getMoralityItem()
    }

    /**
     * Loading is dismissed on both success and failure. A success with null data loads no items.
     */
    private fun getTabSwitch() {
        showLoading(TAG)
        val params = ArrayList<Param>().apply {
            add(Param("universityId", sch!!.schoolId));
        }
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_MORALITY_SWITCH, TAG, object : NetCallBack {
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

    /**
     * 获取德育维度
     */
    private fun getMoralityItem() {
        // Every selector change sends the full filter set. Type is fixed at "0", and the page size
        // of 100 is the most rows one request returns.
        val params = ArrayList<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("name", name))
            add(Param("scoreType", scoreType))
            add(Param("disciplineManagement", disciplineManagement))
            add(Param("type", "0"))
            add(Param("universityId", sch!!.schoolId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORALITY_ITEM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A missing or unparseable body ends the callback silently, so the list keeps its
                // previous rows.
                val info = GsonUtil.fromJson(resp?.data, ResMoralityItem::class.java) as? ResMoralityItem ?: return
                if (pageNum == 1) {
                    adds.clear()
                    downs.clear()
                }
                // The target list is picked from scoreType at response time. Only items whose
                // assessSwitch is 1 are kept.
                if (scoreType == 1) {
                    adds.addAll(info.result.filter { it.assessSwitch == 1 })
                    setAdd()
                } else {
                    downs.addAll(info.result.filter { it.assessSwitch == 1 })
                    setDown()
                }

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    /**
     * A new adapter replaces the previous one on every load, instead of notifying the existing
     * adapter of the change.
     */
    private fun setAdd() {
        val add = MoralityItemAdapter(adds, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = add
        add.setType(MoralityItemAdapter.MoralityType.ADD)
        add.setOnItemClickListener(AddItemClickListener())
    }

    private fun setDown() {
        val adapter = MoralityItemAdapter(downs, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setType(MoralityItemAdapter.MoralityType.DOWN)
        adapter.setOnItemClickListener(DownItemClickListener())
    }

    /**
     * Opens a centred popup for one item. When the popup reports a position, the activity's own
     * extras (still holding "obj" and "lst") get the direction, the item as JSON and the chosen
     * count, and are passed on to CommitMoralityActivity.
     */
    private fun showPop(data: ResMoralityItem.ListBean, type: MoralityItemAdapter.MoralityType) {
        val pop = PopWindowUtil.getMoralityPop(this, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                // If the activity has no extras, bundle is null, so the three puts are skipped.
                val bundle = intent.extras
                bundle?.putInt("type", if (type == MoralityItemAdapter.MoralityType.DOWN) 1 else 0) //type=0 添加分,type=1扣分数
                bundle?.putString("item", GsonUtil.toJson(data))
                bundle?.putInt("count", pos)
                startActivity(CommitMoralityActivity::class.java, bundle)
            }
        }, data, type)
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }
}
