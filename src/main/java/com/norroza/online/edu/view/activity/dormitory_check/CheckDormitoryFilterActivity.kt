/*
 * Lets the user pick a date range, a school and a set of dormitory check types, then returns them
 * as the activity result. Startup loads the school list from one of two endpoints chosen by the
 * role extra. The first school is selected automatically and its types are fetched, and tapping
 * another school fetches the types again for that school. The schools and types lists live in
 * fields and are rebuilt into flow layouts of text chips after each load, with selection state
 * kept on the list items themselves. The commit button reads startTime, endTime and the selected
 * type ids at the moment it is pressed.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryType
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.norroza.online.edu.widget.CustomTitleBar
import java.util.Calendar
import unnamed.DateUtils
import unnamed.DensityUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils

class CheckDormitoryFilterActivity : UIActivity() {

    /**
     * Both time bounds stay 0 until their picker is used, so committing without picking a bound
     * returns 0 for it.
     */
    private var endTime: Long = 0
    private var startTime: Long = 0
    val TAG = this.javaClass.name
    private val types = ArrayList<CheckDormitoryType>()
    /**
     * Holds -1 until a school is chosen, and getType sends whatever value it holds as the
     * universityId parameter.
     */
    private var universityId: Int = -1
    /**
     * The isSelect flag on each entry only drives chip highlighting; the id used for requests is
     * kept separately in universityId.
     */
    private val schools = ArrayList<DataDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_dormitory_filter)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.筛选设置), this)
        findViewById<TextView>(R.id.tvStart).setOnClickListener { showPicker(1) }
        findViewById<TextView>(R.id.tvEnd).setOnClickListener { showPicker(2) }
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            setResultOk(Bundle().apply {
                putLong("start", startTime)
                putLong("end", endTime)
                putString("ids", getIds())
            })
        }
        // With no extras, nothing is loaded. A missing role defaults to 1, which uses GET_SCHOOLS,
        // while any other role replaces the time label text and uses GET_SCHOOLS2.
        intent?.extras?.let {
            val role = it.getInt("role", 1)
            if (role == 1) getSchool() else {
                findViewById<TextView>(R.id.tvTimeDesc).text = "选择巡查时间段"
                getSchool2()
            }
        }
    }

    /**
     * Joins the ids of selected types with commas, adding a comma only once the accumulator is
     * non-empty. For example, ids 3, 5 and 7 with 3 and 7 selected give "3,7", and no selection
     * gives an empty string.
     */
    private fun getIds() = types.fold("", { acc, checkDormitoryType ->
        if (checkDormitoryType.isSelected) {
            "$acc${if (acc.isNullOrEmpty()) "" else ","}${checkDormitoryType.id}"
        } else acc
    })

    /**
     * Rebuilds the type chips from types. Each chip flips its own item's isSelected and recolours
     * itself, so getIds sees the toggled state without another rebuild.
     */
    private fun setType() {
        val view = findViewById<AutoFlowLayout>(R.id.rvList)
        view.removeAllViews()
        types.forEach { type ->
            val descText = TextView(this).apply {
                text = type.typeName
                id = type.id
                isSelected = type.isSelected
                setOnClickListener {
                    type.isSelected = !type.isSelected
                    it.isSelected = type.isSelected
                    setTextColor(Color.parseColor(if (type.isSelected) "#FFFFFF" else "#666666"))
                }
                setBackgroundResource(R.drawable.label_click_result)
                setTextColor(Color.parseColor(if (type.isSelected) "#FFFFFF" else "#666666"))
                setTextSize(12f)
                val paddingW = DensityUtil.dp2px(this@CheckDormitoryFilterActivity, 14f)
                val paddingH = DensityUtil.dp2px(this@CheckDormitoryFilterActivity, 7f)
                setPadding(paddingW, paddingH, paddingW, paddingH)
            }
            findViewById<AutoFlowLayout>(R.id.rvList).addView(descText)
        }
    }

    /**
     * Rebuilds the school chips. A tap does not toggle: it makes this school the only selected one
     * through clearChecked, which rebuilds this list, and then reloads the types for that school.
     */
    private fun setSchool() {
        val view = findViewById<AutoFlowLayout>(R.id.rvSchool)
        view.removeAllViews()
        schools.forEach { data ->
            val descText = TextView(this).apply {
                text = data.name
                id = data.id
                isSelected = data.isSelect
                setOnClickListener {
                    universityId = data.id
                    clearChecked(universityId)
                    // The loading indicator opened here is closed by getType's success or failure
                    // callback.
                    showLoading(TAG)
                    getType()
                }
                setBackgroundResource(R.drawable.label_click_result)
                setTextColor(Color.parseColor(if (data.isSelect) "#FFFFFF" else "#666666"))
                setTextSize(12f)
                val paddingW = DensityUtil.dp2px(this@CheckDormitoryFilterActivity, 14f)
                val paddingH = DensityUtil.dp2px(this@CheckDormitoryFilterActivity, 7f)
                setPadding(paddingW, paddingH, paddingW, paddingH)
            }
            findViewById<AutoFlowLayout>(R.id.rvSchool).addView(descText)
        }
    }

    /**
     * Marks as selected every entry whose id equals dataId and clears the rest, then redraws the
     * list; if two entries share an id, both are highlighted.
     */
    fun clearChecked(dataId: Int) {
        schools.forEach { dir -> dir.isSelect = (dir.id == dataId) }
        setSchool()
    }

    /**
     * pickerType 1 sets the start bound and any other value sets the end bound. The selectable
     * range runs from a fixed earliest day up to the current moment.
     */
    private fun showPicker(pickerType: Int) {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        startDate.set(2018, Calendar.DECEMBER, 31)
        val pvTime = PickerFactory.buildDateTimePicker(this, startDate, endDate,
                OnTimeSelectListener { date, v ->
                    if (pickerType == 1) {
                        // The start keeps the normalized day value as returned, while the end adds
                        // 1000*60*60*24 - 1 = 86,399,999 ms. That product fits in an Int before it
                        // is added to the Long.
                        startTime = DateUtils.normalizeDate(date, "yyyy-MM-dd")
                        findViewById<TextView>(R.id.tvStart).text = DateUtils.formatDay(startTime)
                    } else {
                        // last millisecond of the selected day
                        endTime = DateUtils.normalizeDate(date, "yyyy-MM-dd") + 1000 * 60 * 60 * 24 - 1
                        findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatDay(endTime)
                    }
                })
        pvTime.setTitleText(if (pickerType == 1) "请选择开始时间" else "请选择结束时间")
        pvTime.show()
    }

    /**
     * Replaces types with the list for the current universityId. An empty result shows a toast but
     * still calls setType, so the old chips are removed. Both callbacks dismiss loading, which
     * closes the indicator opened by the school load or by a school tap.
     */
    fun getType() {
        OkHttpUtil.getInstance().requestAsyncGet(
                CheckDormitoryApi.GET_TYPES,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        types.clear()
                        types.addAll(GsonUtil.parseList(resp?.data, CheckDormitoryType::class.java))
                        if (types.isEmpty()) ToastUtils.showFormattedToast("未设置违纪类型，请联系管理员")
                        setType()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken(), Param("universityId", universityId))
    }

    /**
     * On success, selects the first school and chains into getType, leaving the loading indicator
     * up until the types arrive; with no schools it dismisses loading itself. With exactly one
     * school, the school label and chip list are hidden, but that school stays selected.
     */
    private fun getSchool() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
                CheckDormitoryApi.GET_SCHOOLS,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        schools.addAll(GsonUtil.parseList(resp!!.data, DataDir::class.java))
                        if (schools.isNotEmpty()) {
                            schools.first().isSelect = true
                            universityId = schools.first().id
                            setSchool()
                            getType()
                        } else dismissLoading()
                        if (schools.size == 1) {
                            findViewById<TextView>(R.id.tvS).visibility = View.GONE
                            findViewById<AutoFlowLayout>(R.id.rvSchool).visibility = View.GONE
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

    /**
     * Follows the same flow as getSchool, but against GET_SCHOOLS2, and is reached for roles other
     * than 1.
     */
    private fun getSchool2() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
                CheckDormitoryApi.GET_SCHOOLS2,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        schools.addAll(GsonUtil.parseList(resp!!.data, DataDir::class.java))
                        if (schools.isNotEmpty()) {
                            schools.first().isSelect = true
                            universityId = schools.first().id
                            setSchool()
                            getType()
                        } else dismissLoading()
                        if (schools.size == 1) {
                            findViewById<TextView>(R.id.tvS).visibility = View.GONE
                            findViewById<AutoFlowLayout>(R.id.rvSchool).visibility = View.GONE
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

}
