/*
 * Shows a paged list of discipline records for one class, filtered by the term's date range,
 * processing state and student name. onCreate parses the class from the "obj" extra, then
 * getStuNum loads the school's terms; getCurrent picks the term flagged current, and setStuNum
 * copies its dates into start and end before the first getList. Every filter change resets pageNum
 * to 1 and queries again; getList replaces or appends to the shared record list depending on
 * pageNum, and setAdapter rebuilds or refreshes the adapter to match. Tapping a row opens
 * WriteDisciplineActivity for a result, and a RESULT_OK return marks the matching record as
 * handled without reloading.
 */
package com.norroza.online.edu.view.activity.discipline

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality_discipline.ClassDiscipline
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.discipline.ClassDisciplineRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_class_discipline.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes
import unnamed.DateUtils

/**
 * 班级违纪记录页面
 */
class ClassDisciplineRecordActivity :UIActivity() {
    /**
     * Filled from the "obj" extra in onCreate; getList, setAdapter and getStuNum dereference it
     * with !!, so they rely on that having happened first.
     */
    private var cls : ResTeachClass.TeachClass? = null// 实体类
    /**
     * Position in stuNum of the chosen term; showSchoolNum compares against it so picking the same
     * term again does not query again.
     */
    private var stuNumIndex =0// 学年学期索引
    private val  TAG = javaClass.name// 类名
    /**
     * start and end stay empty until setStuNum copies a term's dates; they are sent as startDate
     * and endDate.
     */
    private var start :String ="" // 开始时间
    private var end :String ="" // 结束时间
    private var studentName :String ="" // 学生姓名
    private val  pageSize =10// 每页数量
    /**
     * A 1-based page number; the value 1 also tells getList to clear record before adding, and
     * setAdapter to build a new adapter.
     */
    private var pageNum =1// 当前页码
    private val record = ArrayList<ClassDiscipline>()// 记录集合
    /**
     * "" means all, "1" handled and "0" pending, as set in showStatus.
     */
    private var state :String ="" // 处理状态
    private var adapter =ClassDisciplineRecordAdapter(record,this)// 适配器
    private val dataStatus = ArrayList<BaseDir>()// 处理状态集合数据
    private val stuNum = ArrayList<ResSchoolNum>()// 学年学期集合

    /**
     * Passed to startActivityForResult and matched in onActivityResult.
     */
    private val req_deal = 261// 请求处理

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_discipline)
        init()
        intent?.extras?.let {
            cls = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            // The term list is requested only after cls is set, because getStuNum reads its
            // schoolId.
            getStuNum()
        }
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.disciplineRecord), this)
        rvList.layoutManager = LinearLayoutManager(this)
        // Load-more asks for the next page and appends; refresh goes back to page 1 and replaces.
        // Neither shows the loading dialog.
        refresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum ++
                getList(false)
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum =1
                getList(false)
            }
        })
        llSelect.visibility = View.VISIBLE
        llSelect.setOnClickListener { showSchoolNum() }
        // Every edit re-queries from page 1 with the current name and the existing filters.
        edvName.afterTextChanged {
            studentName =it
            pageNum =1
            getList(false)
        }
        rlStatus.setOnClickListener { showStatus() }
        // Both start disabled: getStuNum enables refresh once terms arrive, and getList enables
        // load-more only while records remain.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadMore(false)
        addStatus()// 初始化状态
    }

    private fun stopRefreshLoadMore(){
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList(needShow:Boolean){
        if(needShow)showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("pageNum",pageNum))
        list.add(Param("pageSize",pageSize))
        list.add(Param("classesId",cls!!.id))
        list.add(Param("startDate",start))
        list.add(Param("state",state))
        // Non-instructors add their own user id as teacherUserId; instructors query without it.
        if(!cls!!.isInstructor) {
            list.add(Param("teacherUserId",user_2?.id))
        }
        list.add(Param("studentName",studentName))
        list.add(Param("endDate",end))
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_CLASS_DISCIPLINES,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val discipline = GsonUtil.parseResList(resp?.data,ClassDiscipline::class.java)
                // Page 1 replaces the list and later pages append to it.
                if(pageNum==1) record.clear()
                record.addAll(discipline.list)
                // Load-more stays on while fewer than total records are held. With total 23 and a
                // page size of 10, it stays on after page 2 (20 held) and turns off after page 3
                // (23 held).
                refresh.setEnableLoadMore(!(record.size>=discipline.total))
                setAdapter()
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        },getToken(),list)
    }

    private fun setAdapter() {
        // A new adapter is built over the same record list on page 1; later pages only notify. The
        // instructor flag and the click listener are applied again on every call.
        if (pageNum==1){
            adapter = ClassDisciplineRecordAdapter(record,this)
            rvList.adapter =adapter
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.set(cls!!.isInstructor)
        adapter.setOnItemClickListener(object : ClassDisciplineRecordAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: ClassDiscipline) {
                // Passes on this activity's own extras, including "obj", together with the record
                // id and the instructor flag.
                val bundle =intent.extras
                bundle?.putLong("id",data.id)
                bundle?.putBoolean("isInstructor",cls!!.isInstructor)
                startActivityForResult(WriteDisciplineActivity().javaClass,bundle!!,req_deal)
            }
        })
      // The empty-state text follows the adapter's item count after each load.
      if(adapter.itemCount<1) tvNoData.visibility = View.VISIBLE else tvNoData.visibility = View.GONE
    }

    /**
     * The order of insertion matters: showStatus maps positions 0, 1 and 2 to the state values.
     */
    private fun addStatus() {
        val all =BaseDir()
        all.name =this.getString(R.string.all)
        dataStatus.add(all)
        val handled =BaseDir()
        handled.name =this.getString(R.string.已处理)
        dataStatus.add(handled)
        val pending =BaseDir()
        pending.name =this.getString(R.string.未处理)
        dataStatus.add(pending)
    }

    private fun showStatus() {
        PopListUtils.showSinglePop(this,this.getString(R.string.处理状态),dataStatus,object : PopListUtils.SingleChoiceListener{
            override fun onResult(pos: Int, pop: PopupWindow) {
                pop.dismiss()
                // Position 0 (all) sends no state, position 2 (pending) sends "0", and position 1
                // (handled) falls to "1".
                state = when (pos) {
                    0-> ""
                    2-> "0"
                    else-> "1"
                }
                pageNum=1
                tvStatus.text = dataStatus[pos].name
                // A status change is the only trigger that shows the loading dialog while it
                // queries.
                getList(true)
            }
        }).showAsDropDown(cvTitle)
    }

    private fun showSchoolNum() {
        // Nothing opens until getStuNum has filled stuNum.
        if (stuNum.isNotEmpty()){
            val name =ArrayList<String>()
            for (i in stuNum) {
                name.add(i.name)
            }
            DateUtils.showList(this, name, object :OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    if(stuNumIndex!=options1){
                        stuNumIndex = options1
                        setStuNum(stuNumIndex)
                    }
                }
            })
        }
    }

    private fun getStuNum(){
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("universityId",cls!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_CTTERMS_2,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // Replaces the term list and then selects the current term, which starts the first
                // record query.
                val data= GsonUtil.parseList(resp?.data,ResSchoolNum().javaClass)
                stuNum.clear()
                stuNum.addAll(data)
                getCurrent()
                // Pull-to-refresh is enabled only once a term, and therefore a date range, exists.
                refresh.setEnableRefresh(true)
                dismissLoading()
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        },getToken(),list)
    }

    /**
     * The first term with currentTerm == 1 wins, and the index falls back to 0. For terms [A,
     * B(current), C] the index is 1.
     */
    private fun getCurrent(){
        var index =0
        for ((i, resSchoolNum) in stuNum.withIndex()) {
            if(resSchoolNum.currentTerm == 1) {
                index = i
                break
            }
        }
        setStuNum(index)
    }

    private fun setStuNum(index: Int){
        // When stuNum is empty, index 0 fails this check, so "no data" is shown and no records are
        // requested.
        if (index<stuNum.size) {
            stuNumIndex =index
            tvSelect?.text = stuNum[stuNumIndex].name
            start =stuNum[stuNumIndex].startDate
            end =stuNum[stuNumIndex].endDate
            pageNum =1
            getList(false)
        }
        else tvSelect?.txtRes(R.string.noData)
    }

    /**
     * Sets state to 1, the value that the "handled" filter sends, on every held record with this
     * id, and then redraws without a server round trip.
     */
    private fun notify(dtId:Long){
        for (i in record){
            if(i.id==dtId){
                i.state= 1
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to req_deal is used. Bundle.getLong gives 0 if "id" is missing.
        if (resultCode == Activity.RESULT_OK && requestCode == req_deal) {
            data?.extras?.let { notify(it.getLong("id")) }
        }
    }
}
