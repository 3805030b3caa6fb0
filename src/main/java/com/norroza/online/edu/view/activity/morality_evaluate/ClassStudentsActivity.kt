/*
 * Lists one class's students with their morality records so a teacher can pick students to
 * evaluate. On creation the class is parsed from the "obj" extra. Then the school's time-period
 * list is fetched, and the entry flagged current is chosen. After that a paged list for that class
 * and period is posted, and its rows collect in record behind a checkbox-mode adapter. Checked
 * students, or one tapped student, are added to the incoming extras under "lst" and passed to a
 * grading or record screen.
 */
package com.norroza.online.edu.view.activity.morality_evaluate

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality.StusMorality
import com.norroza.online.edu.api.bean.response.morality_discipline.ResMoralityStuNum
import com.norroza.online.edu.common.adapter.morality_evaluate.ClassStudentAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes
import unnamed.ToastUtils

//班级学生列表
class ClassStudentsActivity:UIActivity() {
    private val TAG = javaClass.name
    private var sch: ResTeachClass.TeachClass?=null
    /**
     * Sent with every list request. pageNum 1 means a full reload: getList clears record and
     * setAdapter rebuilds the adapter.
     */
    private val pageSize=1000
    private var pageNum=1
    private val record= arrayListOf<StusMorality.ListBean>()
    /**
     * This adapter is not attached to the RecyclerView until the first page-1 response. Before
     * that, checkAll only flags rows in record.
     */
    private var adapter: ClassStudentAdapter =ClassStudentAdapter(record,this)
    private val stuNum= arrayListOf<ResMoralityStuNum>()
    /**
     * Index into stuNum of the period whose current is 1. It stays 0 if none is flagged. If
     * several are flagged, the last one wins because forEach keeps overwriting it.
     */
    private var stuNumIndex=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.studentList),this)
        findViewById<RecyclerView>(R.id.rvClass).layoutManager= LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object:OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Both handlers request only after the period list has loaded, because getList
                // reads stuNum[stuNumIndex].
                pageNum++
                if (stuNum.isNotEmpty()) {getList()}
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum=1
                if (stuNum.isNotEmpty()) {getList()}
            }
        })
        findViewById<LinearLayout>(R.id.llDelte).visibility=View.VISIBLE
        findViewById<TextView>(R.id.btnSignIn).txtRes(R.string.moralityInfo)
        // The select-all box sets isChecked on every loaded row, then redraws.
        findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked -> checkAll(isChecked) }
        findViewById<TextView>(R.id.btnSignIn).setOnClickListener {
            // At least one student must be checked. Otherwise a toast asks the user to choose
            // evaluation targets.
            if(adapter.getCheckedIdArr().isNotEmpty()){
                toCommit(adapter.getCheckedIdArr())
            }else{
                ToastUtils.showResToast(R.string.请选择考评对象)
            }
        }
        intent.extras?.let {
            // The class is required. getStuNum and getList dereference sch with !!, so nothing
            // loads without the "obj" extra.
            sch = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            showLoading(TAG)
            getStuNum()
        }
    }

    //提交评分
    private fun toCommit(arr: ArrayList<DataDir>) {
        // The checked list is written into the incoming extras, so the next screen also receives
        // "obj". If the activity had no extras, bundle is null and only the class of the target is
        // passed.
        val bundle=intent.extras?.also {
            it.putString("lst", GsonUtil.toJsonArrayList(arr))
        }
        startActivity(MoralityGradeActivity_v2().javaClass,bundle)
    }

    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val json=JSONObject().also {obj->
            obj.put("pageNum",pageNum)
            obj.put("pageSize",pageSize)
            obj.put("facultyId",sch!!.departmentId)
            obj.put("majorId",sch!!.majorId)
            obj.put("classId",sch!!.id)
            obj.put("schoolId",sch!!.schoolId)
            // The period chosen in getStuNum. For example, with three periods and the second
            // flagged current, the id of stuNum[1] is sent.
            obj.put("timeId",stuNum[stuNumIndex].id)
        }
        OkHttpUtil.getInstance().requestPostJson(Api().GET_CLASS_MORALITY_LIST,TAG,object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val morality=GsonUtil.fromJson(resp?.data,StusMorality().javaClass) as StusMorality
                // Page 1 replaces the rows and later pages append to them.
                if (pageNum==1) record.clear()
                record.addAll(morality.result)
                // Load-more stays enabled only while the response reports a next page.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(morality.isHasNextPage())
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }
        },getToken(),json.toString())

    }

    private fun setAdapter() {
        // A fresh adapter is attached on page 1. On later pages the existing one is only notified.
        // The click listener is set again on every call.
        if (pageNum==1){
            adapter= ClassStudentAdapter(record,this)
            findViewById<RecyclerView>(R.id.rvClass).adapter=adapter
        }else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : ClassStudentAdapter.ClassStudentItemClickListener {
            override fun onItemClicked(pos: Int, data: StusMorality.ListBean) {
                val bundle=intent.extras?.also {
                    // Tapping a row sends just that student as a one-element "lst", plus the whole
                    // row as JSON under "score".
                    it.putString("lst", GsonUtil.toJsonArrayList(arrayListOf(DataDir(data.userId,data.userName))))
                }
                bundle?.putString("score",GsonUtil.toJson(data))
                startActivity(TMoralityRecordActivity().javaClass,bundle)
            }
        })
        // The empty-state text shows when no rows are loaded, for example after a page-1 response
        // with an empty result.
        if (adapter.itemCount<1)
            findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE
        else findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
        adapter.setCheckMode(true)
    }

    private fun checkAll(isChecked:Boolean) {
        for (i in record) i.isChecked=isChecked
        adapter.notifyDataSetChanged()
    }
    private fun getStuNum(){
        showLoading(TAG)
        val params= arrayListOf<Param>()
        params.add(Param("universityId",sch!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_MORALITY_STU_NUM,TAG,object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list=GsonUtil.parseList(resp?.data,ResMoralityStuNum::class.java)
                stuNum.clear()
                stuNum.addAll(list)
                // With no periods configured, loading stops, a toast reports it, and the student
                // list is never requested.
                if (stuNum.isEmpty()) {dismissLoading();showToast("未设置学年")}
                else {
                    stuNum.forEach {
                        if (it.current==1) stuNumIndex=stuNum.indexOf(it)
                    }
                    setStuNum()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        },getToken(),params)
    }

    private fun setStuNum(){
        // getList indexes stuNum with stuNumIndex, so it is called only while that index is in
        // range.
        if (stuNumIndex<stuNum.size){
            getList()
        }
    }
}
