/*
 * Lets the user narrow a list by start and end date, campus and area, and hands the choices back
 * to the calling screen as result extras. On creation it labels the area section from the "type"
 * extra, wires the two date fields and the confirm button, and requests the university's campuses.
 * The campus list then decides which areas are fetched or kept. schoolCampus and areaList are
 * shared by the network callbacks, the adapters and the confirm handler, and each item's
 * isSelected flag holds the selection. If no campus comes back, areas are fetched once for the
 * whole university with an empty campusIds.
 */
package com.norroza.online.edu.view.activity.images_manage.abarbeitung

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AbarbeitungApi
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.images_manage.AbarbeitungArea
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.AreaFilterAdapter
import com.norroza.online.edu.common.adapter.images_manage.CampusFilterAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import java.util.Date

import unnamed.DateUtils
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.show

/**
 * Abarbeitung筛选
 */
class AberbeitungFilterActivity : UIActivity() {

    private val schoolCampus = ArrayList<SchoolCampus>()
    private var pageNum = 1
    /**
     * pageNum stays 1 and pageSize is 1000, so getArea asks for one large page instead of paging.
     */
    private val pageSize = 1000
    private val areaList = ArrayList<AbarbeitungArea>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aberbeitung_filter)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.filter), this)
        setFilter()
    }


    private fun setFilter() {
        findViewById<TextView>(R.id.tvSchool).text = intent.extras?.getString("schoolName")
        findViewById<TextView>(R.id.tvSchool).show(false)
        findViewById<TextView>(R.id.tvSc).show(false)
        // An even "type" (0, 2, …) shows the classroom prompt and an odd one the dormitory prompt;
        // getArea sends the same parity as "type". The !! throws if the activity was started
        // without extras.
        findViewById<TextView>(R.id.tvArea).text = if (intent.extras!!.getInt("type", 0) % 2 == 0) getString(R.string.choiceClassroom) else getString(R.string.choiceDormitory)
        //确定
        findViewById<Button>(R.id.confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Values are added to the extras received at launch, so keys the caller passed,
                // such as schoolId and type, go back with the result. An empty field leaves its
                // key out instead of writing a blank value.
                val extras = intent.extras
                val start = findViewById<TextView>(R.id.tvTime2).text.toString()
                if (start.trim().isNotEmpty() && extras != null)
                    // The start day is widened to 00:00:00 and the end day to 23:59:59, so picking
                    // the same day for both covers that whole day.
                    extras.putLong("start", DateUtils.parseDate("${start.trim()} 00:00:00", "yyyy-MM-dd HH:mm:ss"))
                val end = findViewById<TextView>(R.id.tvTime3).text.toString()
                if (end.trim().isNotEmpty() && extras != null)
                    extras.putLong("end", DateUtils.parseDate("${end.trim()} 23:59:59", "yyyy-MM-dd HH:mm:ss"))

                if (getCheckedCampus().isNotEmpty() && extras != null)
                    extras.putString("campusIds", getCheckedCampus())
                // getCheckedArea falls back to every loaded area, so areaIds is written whenever
                // any area is loaded, even if none was clicked.
                if (getCheckedArea().isNotEmpty() && extras != null)
                    extras.putString("areaIds", getCheckedArea())
                setResultOk(extras)
            }
        })
        //开始日期
        findViewById<TextView>(R.id.tvTime2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Passing 1 makes the picker fill the start field; any other value fills the end
                // field.
                showPicker(1)
            }
        })
        //结束日期
        findViewById<TextView>(R.id.tvTime3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPicker(0)
            }

        })

        getSchoolCampus()
        findViewById<RecyclerView>(R.id.rvCampus).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvArea).layoutManager = GridLayoutManager(this, 2)
    }

    private fun setTopAdapter() {
        // The campus section is hidden when the university has no campuses.
        findViewById<LinearLayout>(R.id.llCampus).show(schoolCampus.isNotEmpty())
        val adapter = CampusFilterAdapter(schoolCampus)
        adapter.setOnItemClickListener(object : CampusFilterAdapter.OnCampusFilterClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                if (data.isSelected) {
                    // Selecting a campus fetches areas for every selected campus and replaces
                    // areaList with them.
                    getArea()
                } else {
                    LogUtil.error("getCheckedCampus" + getCheckedCampus() + "  " + areaList!!.size + " " + data.isSelected + " " + data.id)
                    // Deselecting filters areaList locally instead of refetching it. For example,
                    // with campuses 3 and 7 selected, deselecting 7 leaves "3", and every area
                    // whose campusId is 7 is dropped. If no campus remains selected, split yields
                    // [""], so all areas are removed.
                    areaList.removeIf { p: AbarbeitungArea ->
                        !getCheckedCampus().split(",").contains(p.campusId.toString())
                    }
                    LogUtil.error("getCheckedCampus" + getCheckedCampus() + "  " + areaList!!.size + " " + data.isSelected + " " + data.id)
                    setAreaAdapter()
                }

            }
        })
        findViewById<RecyclerView>(R.id.rvCampus).adapter = adapter
    }

    /** 获取校区 */
    private fun getSchoolCampus() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            ImagePatrolApi.GET_UNIVERSITY_AREAS,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // Results are appended rather than replacing the list. getSchoolCampus is only
                    // called from setFilter during onCreate, so the list holds one response.
                    schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                    setTopAdapter()
                    // With no campuses to choose from, areas are loaded straight away so the area
                    // section is not left empty.
                    if (schoolCampus.isEmpty()) getArea()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            },
            getToken(),
            Param("universityId", intent.extras!!.getInt("schoolId"))
        )
    }

    /** 获取选中的校区 */
    private fun getCheckedCampus(): String {
        val builder = StringBuilder()
        schoolCampus.forEach {
            // Builds comma-separated ids in list order: campuses 4 and 9 selected give "4,9", and
            // none selected gives "".
            if (it.isSelected) builder.append(if (builder.isEmpty()) it.id.toString() else "," + it.id)

        }
        return builder.toString()
    }

    /** 获取Area数据源 */
    private fun getArea() {
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(
            AbarbeitungApi.FILTER_AREA,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseResList(resp?.data, AbarbeitungArea::class.java)
                    // Clearing before addAll replaces the previous result, which drops any area
                    // selections made before.
                    areaList.clear()
                    areaList.addAll(list.list)
                    setAreaAdapter()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            },
            getToken(),
            Param("campusIds", getCheckedCampus()),
            Param("pageNum", pageNum),
            Param("pageSize", pageSize),
            Param("universityId", intent.extras!!.getInt("schoolId")),
            Param("type", intent.extras!!.getInt("type", 0) % 2)
        )
    }

    /** 设置Area数据源 */
    private fun setAreaAdapter() {
        // A new adapter is built over the same areaList each time the list changes, either after a
        // fetch or after a campus is deselected.
        val adapter = AreaFilterAdapter(areaList)
        adapter.setOnItemClickListener(object : AreaFilterAdapter.OnAreaFilterClickListener {
            override fun onAreaClicked(position: Int, data: AbarbeitungArea) {
            }
        })
        findViewById<RecyclerView>(R.id.rvArea).adapter = adapter
    }

    /** 拼接选中Area的id，未选时拼接全部 */
    private fun getCheckedArea(): String {
        val builder = StringBuilder()
        areaList.filter { it.isSelected }.ifEmpty { areaList }.forEach {
            // Joins the selected areas' ids, or every loaded area id when none was clicked.
            builder.append(if (builder.isEmpty()) it.id.toString() else "," + it.id)

        }
        return builder.toString()
    }

    private fun showPicker(i: Int) {
        PickerFactory.buildYearRangePicker(
            this,
            Date().year + 1900 - 1,
            Date().year + 1900 + 1,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View) {
                    if (i == 1)
                        findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    else findViewById<TextView>(R.id.tvTime3).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    // Any pick, whether of the start or the end date, sets tvN0 selected.
                    findViewById<TextView>(R.id.tvN0).isSelected = true
                }
            }).show()
    }

}
