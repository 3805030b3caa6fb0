/*
 * Collects filter choices for classroom images and returns them to the caller as a result bundle.
 * On creation it reads schoolId from the launching intent, fetches that university's campuses and,
 * if any come back, shows them in a two-column grid whose adapter shares the schoolCampus list.
 * Two date ranges are picked through four text fields, each edited via showPicker, which calls
 * checkTime after every pick and swaps the pair when the start falls after the end. The confirm
 * button copies the non-empty dates with day-boundary times, the selected campuses and the search
 * text into the intent's extras and hands them to setResultOk.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.CampusFilterAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import java.util.Calendar
import java.util.Date

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.ToastUtils
import unnamed.PickerFactory

/**
 * description:筛选
 *
 */
class ClassroomImageFilterActivity : UIActivity() {
    /**
     * Stays -1 until read from the extras, where getInt yields 0 if the schoolId key is absent.
     */
    private var schoolId = -1
    private val tag = javaClass.name
    private val schools = ArrayList<SpinnerSchoolBean>()
    /**
     * Campuses from the server; the grid adapter holds this same list and the confirm handler
     * reads each item's isSelected, so selection state lives on these objects.
     */
    private val schoolCampus= ArrayList<SchoolCampus>()
    private var range = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classroom_image_filter)
        init()
    }

    private fun init() {
        val cvTitle = findViewById<CustomTitleBar>(R.id.cvTitle)
        cvTitle.setTitleWithBack(getString(R.string.筛选设置), this)

        val rvCampus = findViewById<RecyclerView>(R.id.rvCampus)
        rvCampus.layoutManager = GridLayoutManager(this, 2)

        val bundle = intent.extras
        // Campus loading runs only when extras exist, because getSchoolCampus dereferences
        // intent.extras with !! to build its request parameter.
        if (bundle != null) {
            schoolId = bundle.getInt("schoolId")
            getSchoolCampus()
        }

        // The first argument picks the range (1 for tvTime1/tvTime11, 2 for tvTime2/tvTime22), and
        // the second picks its start (1) or end (2).
        findViewById<TextView>(R.id.tvTime1).setOnClickListener {
            showPicker(1, 1)
        }
        findViewById<TextView>(R.id.tvTime11).setOnClickListener {
            showPicker(1, 2)
        }
        findViewById<TextView>(R.id.tvTime2).setOnClickListener {
            showPicker(2, 1)
        }
        findViewById<TextView>(R.id.tvTime22).setOnClickListener {
            showPicker(2, 2)
        }

        //确定按钮
        findViewById<Button>(R.id.confirm).setOnClickListener {
            val bundle = intent.extras
            val start1: String = findViewById<TextView>(R.id.tvTime1).text.toString().trim()
            // Start dates get 00:00:00 and end dates 23:59:59 appended, so a range picked as a
            // single day covers that whole day; an empty field adds no key at all.
            if (start1.isNotEmpty()) {
                bundle?.putString("start1", findViewById<TextView>(R.id.tvTime1).text.toString().trim() + " 00:00:00")
            }
            val end1: String = findViewById<TextView>(R.id.tvTime11).text.toString().trim()
            if (end1.isNotEmpty()) {
                bundle?.putString("end1", findViewById<TextView>(R.id.tvTime11).text.toString().trim() + " 23:59:59")
            }
            val start2: String = findViewById<TextView>(R.id.tvTime2).text.toString().trim()
            if (start2.isNotEmpty()) {
                bundle?.putString("start2", findViewById<TextView>(R.id.tvTime2).text.toString().trim() + " 00:00:00")
            }
            val end2: String = findViewById<TextView>(R.id.tvTime22).text.toString().trim()
            if (end2.isNotEmpty()) {
                bundle?.putString("end2", findViewById<TextView>(R.id.tvTime22).text.toString().trim() + " 23:59:59")
            }
            // campusName carries only the first selected campus's name, while campusId lists the
            // ids of every selected campus in list order.
            if(schoolCampus.firstOrNull { it.isSelected } != null ){
                bundle?.putString("campusName", schoolCampus.firstOrNull { it.isSelected }?.campusName)
                bundle?.putLongArray("campusId",schoolCampus.filter { it.isSelected }.map { it.id }.toLongArray())
            }
            // The search text is put even when empty; if the intent had no extras, every put is
            // skipped and setResultOk receives null.
            bundle?.putString("name", findViewById<ClearEditText>(R.id.edtSearch).text.toString())
            setResultOk(bundle)
        }

    }

    /*** ========================网络请求============================================================================== ***/
    /**
     * 获取学校
     */
    private fun getSchool() {
        showLoading(tag)
        // Sends schoolId as an id query parameter and passes the parsed SpinnerSchoolBean list to
        // getNowSchool.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_UNIVERSITY_CLASS+"?id=" +schoolId, tag, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                getNowSchool(GsonUtil.parseList(resp!!.data,SpinnerSchoolBean().javaClass))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        },getToken())
    }

    /**
     * 获取当前学校信息
     */
    private fun getNowSchool(arr:ArrayList<SpinnerSchoolBean>){
        // Only the first entry whose value equals schoolId contributes its children; with no match
        // nothing is added, and campuses are fetched either way.
        for(school in arr){
            if(schoolId == school.value){
                schools.addAll(school.children)
                break
            }
        }
        getSchoolCampus()
    }

    /**
     * 获取校区信息
     */
    private fun getSchoolCampus() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // addAll appends, so each successful call adds to whatever the list already holds
                // rather than replacing it.
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                // An empty result hides both the campus label and the grid; on failure only a
                // toast is shown and visibility stays as the layout left it.
                if (schoolCampus.isNotEmpty()){
                    setTopAdapter()
                }else{
                    findViewById<TextView>(R.id.tvCampus).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rvCampus).visibility = View.GONE
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        },getToken(),Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    private fun setTopAdapter(){
        findViewById<TextView>(R.id.tvCampus).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvCampus).visibility = View.VISIBLE
        // Both views are made visible here since an earlier empty result may have hidden them; the
        // attached listener's onItemClicked does nothing, so a click triggers no action in this
        // activity.
        findViewById<RecyclerView>(R.id.rvCampus).adapter = CampusFilterAdapter(schoolCampus).apply {
            setOnItemClickListener(CampusFilterClickListener())
        }
    }
    /**
     * 时间选择器
     */
    private fun showPicker(type:Int,pos:Int) {
        val startDate = Calendar.getInstance()
        val year = 2023
        val month = 1
        // Kotlin's indexed set calls Calendar.set(year, month, 1); months are zero-based, so index
        // 1 makes the earliest selectable day the first of February of the hard-coded year.
        startDate[year, month] = 1
        val endDate = Calendar.getInstance()
        // Month index 12 lies past December; with Calendar's default lenient mode it rolls into
        // January, so the latest day becomes January 31 two years after the start year.
        endDate[startDate[Calendar.YEAR] + 1, 12] = 31
        val pvTime = PickerFactory.buildDateTimePicker(this,startDate,endDate, object :
            OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View) {//选中事件回调
                if(type == 1){
                    if(pos == 1){
                        findViewById<TextView>(R.id.tvTime1).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        // If the new start is later than the stored end, the two are swapped: the
                        // old end moves into the start field and the picked date becomes the end.
                        // For example, with the end on day 10, picking day 20 as the start leaves
                        // start 10 and end 20.
                        if(!checkTime(type)){
                            showToast(getString(R.string.时间切换提示))
                            findViewById<TextView>(R.id.tvTime1).text = findViewById<TextView>(R.id.tvTime11).text
                            findViewById<TextView>(R.id.tvTime11).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        }
                    }else{
                        // Mirror case for the end field: an end earlier than the start swaps them,
                        // so the picked date becomes the start.
                        findViewById<TextView>(R.id.tvTime11).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        if(!checkTime(type)){
                            showToast(getString(R.string.时间切换提示))
                            findViewById<TextView>(R.id.tvTime11).text = findViewById<TextView>(R.id.tvTime1).text
                            findViewById<TextView>(R.id.tvTime1).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        }
                    }
                }else{
                    // Same start/end handling as above, applied to the second range's fields
                    // tvTime2 and tvTime22.
                    if(pos == 1){
                        findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        if(!checkTime(type)){
                            showToast(getString(R.string.时间切换提示))
                            findViewById<TextView>(R.id.tvTime2).text = findViewById<TextView>(R.id.tvTime22).text
                            findViewById<TextView>(R.id.tvTime22).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        }
                    }else{
                        findViewById<TextView>(R.id.tvTime22).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        if(!checkTime(type)){
                            showToast(getString(R.string.时间切换提示))
                            findViewById<TextView>(R.id.tvTime22).text = findViewById<TextView>(R.id.tvTime2).text
                            findViewById<TextView>(R.id.tvTime2).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                        }
                    }
                }
            }
        })
        pvTime.show()
    }

    /**
     * 时间校验
     */
    private fun checkTime(type:Int):Boolean{
        return if(type == 1){
            // A range with either field empty counts as valid; otherwise both texts are parsed as
            // yyyy-MM-dd and compared, so equal days pass.
            if(findViewById<TextView>(R.id.tvTime1).text.toString().isNotEmpty() && findViewById<TextView>(R.id.tvTime11).text.toString().isNotEmpty()){
                DateUtils.parseDate(findViewById<TextView>(R.id.tvTime1).text.toString(),"yyyy-MM-dd") <= DateUtils.parseDate(findViewById<TextView>(R.id.tvTime11).text.toString(),"yyyy-MM-dd")

            }else true
        }else{
            if(findViewById<TextView>(R.id.tvTime2).text.toString().isNotEmpty() && findViewById<TextView>(R.id.tvTime22).text.toString().isNotEmpty()){
                DateUtils.parseDate(findViewById<TextView>(R.id.tvTime2).text.toString(),"yyyy-MM-dd") <= DateUtils.parseDate(findViewById<TextView>(R.id.tvTime22).text.toString(),"yyyy-MM-dd")

            }else true

        }
    }



}
