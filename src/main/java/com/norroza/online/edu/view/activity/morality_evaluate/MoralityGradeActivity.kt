/*
 * Lists assessment items for a class so the user can pick one to add or deduct points for the
 * students passed in. The class and student list come from the launching extras. getMoralityItem
 * fetches items by page, optional search name and the class's school, fills adds and downs, and
 * binds the list that matches the checked radio option. Tapping an item opens a popup; its chosen
 * position, with the item and direction, is added to a copy of the extras and handed to
 * CommitMoralityActivity. The title's right text opens OSMoralityGradeActivity with the extras as
 * received.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem.ListBean
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter
import com.norroza.online.edu.common.adapter.morality_evaluate.MoralityItemAdapter.MoralityType
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration

import unnamed.DensityUtil
import unnamed.ToastUtils

/**
 * MoralityGradeActivity
 * 录入德育信息（增减分项）
 */
class MoralityGradeActivity : UIActivity() {
    private val TAG = javaClass.name
    private var sch: ResTeachClass.TeachClass? = null
    private var stus = ArrayList<DataDir>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grade_morality)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.moralityInfo), this)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = resources.getString(R.string.moralityOs)
        // Items are fetched only when extras exist, since the query needs sch.schoolId.
        intent.extras?.let { bundle ->
            sch = GsonUtil.fromJson(bundle.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            stus = GsonUtil.parseList(bundle.getString("lst"), DataDir().javaClass)
            getMoralityItem()
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            startActivity(OSMoralityGradeActivity().javaClass, intent.extras)
        }
        findViewById<AppCompatEditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {//搜索
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                val text = findViewById<AppCompatEditText>(R.id.edtSearch).text.toString().trim()
                // Only the search action with non-empty text runs a query; returning false leaves
                // other actions to default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH && text.isNotEmpty()) {
                    // The search term is kept in name and sent on every later fetch.
                    name = text
                    getMoralityItem()
                    true
                } else false
            }
        })
        // The checked option decides which list is bound and which label is drawn larger.
        findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rd1) {
                setAdd()
                findViewById<RadioButton>(R.id.rd1).textSize = 16f
                findViewById<RadioButton>(R.id.rd2).textSize = 12f
            } else {
                setDown()
                findViewById<RadioButton>(R.id.rd1).textSize = 12f
                findViewById<RadioButton>(R.id.rd2).textSize = 16f
            }
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                DividerListItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL,
                        DensityUtil.dp2px(this, 5f),
                        resources.getColor(R.color.white)
                )
        )

    }

    /**
     * pageNum is not changed anywhere in this class, so every fetch asks for page 1 of up to 100
     * items.
     */
    private val pageSize = 100
    private var pageNum = 1
    private var name = ""

    /**
     * 获取评估项
     */
    private fun getMoralityItem() {
        // type is always "1"; universityId makes sch a precondition.
        val param: List<Param> = ArrayList<Param>().also {
            it.add(Param("pageNum", pageNum))
            it.add(Param("pageSize", pageSize))
            it.add(Param("name", name))
            it.add(Param("type", "1"))
            it.add(Param("universityId", sch!!.schoolId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MORALITY_ITEM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Null or unparsable data returns early, leaving the current lists and adapter as
                // they were.
                val item = GsonUtil.fromJson(resp?.data, ResMoralityItem().javaClass) as? ResMoralityItem ?: return
                // Page 1 clears both lists first, so a new search replaces the results instead of
                // appending to them.
                if (pageNum == 1) {
                    adds.clear()
                    downs.clear()
                }
                // Both lists receive the same results; the adapter's type tells the two screens
                // apart.
                adds.addAll(item.result)
                downs.addAll(item.result)
                // Each load shows the list that matches the checked option.
                if (findViewById<RadioGroup>(R.id.rgType).checkedRadioButtonId == R.id.rd2) setDown() else setAdd()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param)
    }

    private var adds: java.util.ArrayList<ListBean> = java.util.ArrayList()//加分
    private var downs: java.util.ArrayList<ListBean> = java.util.ArrayList()//减分

    /**
     * 加分适配
     */
    private fun setAdd() {
        // Each call builds a new adapter, so switching options rebinds the whole list.
        val adapter = MoralityItemAdapter(adds, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.apply {
            setType(type = MoralityType.ADD)
            setOnItemClickListener(object : MoralityItemAdapter.MoralityItemClickListener {
                override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
                    showPop(data, MoralityType.ADD)
                }
            })
        }
    }

    /**
     * 减分适配
     */
    private fun setDown() {
        // Mirrors setAdd with the deduction list, type and popup direction.
        val adapter = MoralityItemAdapter(downs, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.apply {
            setType(type = MoralityType.DOWN)
            setOnItemClickListener(object : MoralityItemAdapter.MoralityItemClickListener {
                override fun onItemClicked(pos: Int, data: ResMoralityItem.ListBean) {
                    showPop(data, MoralityType.DOWN)
                }
            })
        }
    }

    private fun showPop(data: ListBean, type: MoralityType) {
        val pop = PopWindowUtil.getMoralityPop(this, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                // Intent.getExtras returns a copy, so these additions go only to the next screen
                // and each tap starts from the original extras.
                val extras = intent.extras
                // 1 for deductions and 0 for additions, the same encoding CommitMoralityActivity
                // reads as moralityType.
                extras?.putInt("type", if (type == MoralityType.DOWN) 1 else 0)
                extras?.putString("item", GsonUtil.toJson(data))
                // The popup's returned position becomes the tally, e.g. 3 means the item is
                // applied three times.
                extras?.putInt("count", pos)
                startActivity(CommitMoralityActivity().javaClass, extras)
            }

        }, data, type)
        // Shown centred over the whole window.
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

}
