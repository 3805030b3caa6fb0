/*
 * Shows one chosen assessment item with its tally and the selected students, then posts them as a
 * single record. All state comes from the launching Intent's extras, as JSON strings and ints, and
 * is parsed once in init. initItem and addStuView draw that state, tapping a student chip shrinks
 * stus, and check builds the JSON body that commit posts. On success the result goes back to the
 * caller when source is "write"; otherwise three activity names are passed to
 * MyApplication.removeObj and the screen finishes.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem
import com.norroza.online.edu.api.bean.response.morality.ResMoralityItem.ListBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DensityUtil
import unnamed.ToastUtils

/**
 * CommitMoralityActivity 提交德育评估
 */
class CommitMoralityActivity : UIActivity() {
    private val TAG = javaClass.name
    private var sch: ResTeachClass.TeachClass? = null//班级信息
    private var stus = ArrayList<DataDir>()
    private var item: ListBean? = null
    /**
     * 0 means adding points and any other value means deducting; it picks the label, the sign of
     * the total and the selected state in initItem.
     */
    private var moralityType: Int = 0
    /**
     * Number of times the item is applied; the shown total is count times the item's singleScore.
     */
    private var count: Int = 0
    /**
     * "write" makes success and "continue" return to the caller; any other value, including the
     * empty default, leads to toClassList.
     */
    private var source: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_morality_commit)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.moralityResult), this)
        // Without extras nothing is parsed or drawn, and sch and item stay null.
        intent.extras?.let { bundle ->
            sch = GsonUtil.fromJson(bundle.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            stus = GsonUtil.parseList(bundle.getString("lst"), DataDir().javaClass)
            item = GsonUtil.fromJson(bundle.getString("item"), ResMoralityItem.ListBean().javaClass) as ResMoralityItem.ListBean
            moralityType = bundle.getInt("type", 0)
            count = bundle.getInt("count", 0)
            source = bundle.getString("source", "")
            // Both renderers read the fields parsed just above, so they must run after parsing.
            initItem()
            addStuView()
        }
        findViewById<Button>(R.id.btnAgree).setOnClickListener { check() }//提交
        findViewById<Button>(R.id.btnDisagree).setOnClickListener {//继续
            // The "continue" button steps back when launched with "write", otherwise it leaves
            // through toClassList.
            if (source == "write") {
                onBackPressed()
            } else toClassList()
        }
    }

    private fun initItem() {
        item?.let { item ->
            findViewById<TextView>(R.id.tvContent).let {
                it.text = item.name
                if (moralityType == 0) {
                    // With count 3 and singleScore 2 the total reads "+6"; the deduction branch
                    // shows "-6".
                    findViewById<TextView>(R.id.tvCount).text = "${getString(R.string.addScore)}：$count ${item.unit} \n${getString(R.string.共计)}：+${count * item.singleScore} "
                } else findViewById<TextView>(R.id.tvCount).text = "${getString(R.string.downScore)}：$count ${item.unit} \n${getString(R.string.共计)}：-${count * item.singleScore} "
                // Both views are selected only for deductions, so any state-based styling follows
                // moralityType.
                findViewById<TextView>(R.id.tvCount).isSelected = moralityType != 0
                findViewById<LinearLayout>(R.id.llContent).isSelected = moralityType != 0
            }
        }
    }

    private fun addStuView() {
        // Cleared first so a redraw after a removal does not duplicate chips.
        findViewById<AutoFlowLayout>(R.id.afvStu).removeAllViews()
        stus.forEach { s ->
            val view = TextView(this).also {
                it.text = s.name
                it.setBackgroundResource(R.drawable.circle_gray_bg)
                it.textSize = 10f
                val h = DensityUtil.dp2px(this, 14f)
                val v = DensityUtil.dp2px(this, 7f)
                it.setPadding(h, v, h, v)
                it.setOnClickListener { remove(s) }
            }
            findViewById<AutoFlowLayout>(R.id.afvStu).addView(view)
        }
    }

    private fun remove(name: DataDir) {
        // Drops the first element equal to the tapped one.
        stus.remove(name)
        // Once the last student is gone there is nothing left to submit, so the screen exits;
        // otherwise the chips are redrawn after 500 ms.
        if (stus.isEmpty()) {
            toClassList()
        } else Handler().postDelayed({ addStuView() }, 500)
    }

    /**
     * 提交德育评估
     */
    private fun check() {
        val param = JSONObject()
        // Copies the class fields under the request's own keys, e.g. departmentId is sent as
        // facultyId.
        val sch = JSONObject().apply {
            put("facultyId", sch!!.departmentId)
            put("facultyName", sch!!.departmentName)
            put("classId", sch!!.id)
            put("className", sch!!.name)
            put("majorId", sch!!.majorId)
            put("majorName", sch!!.majorName)
            put("schoolId", sch!!.schoolId)
            put("schoolName", sch!!.schoolName)
        }
        // Serialized with Gson and re-parsed so the students are embedded as a JSON array rather
        // than as a string.
        val stuSelectList = JSONArray(GsonUtil.toJson(stus))
        param.put("meAssessSchoolInfoReq", sch)
        param.put("studentList", stuSelectList)
        param.put("assessItemId", item!!.id)
        param.put("operateType", moralityType)
        param.put("sysAssessType", 1)
        param.put("times", count)
        param.put("scoreType", item!!.scoreType)
        commit(param)
    }

    private fun commit(params: JSONObject) {
        showLoading(TAG)
        // The body is params.toString(), sent with the current token.
        OkHttpUtil.getInstance().requestPostJson(Api().ADD_STU_MORALITY_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.提交成功)
                if (source == "write") {
                    setResultOk(Bundle().apply {
                        // The response data is turned into a Long recordId and returned together
                        // with the item's name.
                        putLong("recordId", resp?.data!!.toLong())
                        putString("result", item!!.name)
                    })
                } else toClassList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params.toString())
    }

    /**
     * 返回班级列表
     */
    private fun toClassList() {
        // Passes the fully qualified names of three other activities to removeObj, then finishes
        // after 300 ms.
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.morality_evaluate.MoralityGradeActivity_v2")
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.morality_evaluate.ClassStudentsActivity")
        MyApplication.getInstance()?.removeObj("com.norroza.online.edu.view.activity.morality_evaluate.TMoralityRecordActivity")
        finishAtTime(300)
    }
}
