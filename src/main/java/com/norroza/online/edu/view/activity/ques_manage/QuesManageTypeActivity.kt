/*
 * Lists question categories for one school at a time and opens the question submission screen for
 * the chosen category. On start, schools are collected from the signed-in user's college info, and
 * their names are copied into a parallel string list for the picker. The first school is then
 * selected, which sends the category request. Picking another school in the popup changes index,
 * updates schoolId and reloads the categories, and each successful response rebuilds the adapter
 * over the shared data list.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.CheckTabBean
import com.norroza.online.edu.api.bean.response.ques_manage.QuesType
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ques_manage.QuesTypeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_ques_manage_type.*

import unnamed.DateUtils
import unnamed.ToastUtils

/**
 * 问题分类列表，按学校筛选
 */
class QuesManageTypeActivity : UIActivity() {

    private val tag = javaClass.name

    /**
     * Both ids start at -1 and are set only by setSelect from the entry at index; schoolId is the
     * value sent as universityId.
     */
    private var classId = -1
    private var schoolId = -1
    /**
     * Holds one entry per distinct school; schools and index use the same positions, so the two
     * lists must stay in the same order.
     */
    private val sch = arrayListOf<CheckTabBean>() //可选择的学校
    private var schools = arrayListOf<String>()
    /**
     * Position in sch of the selected school, taken directly from the picker callback.
     */
    private var index = 0

    private val pageSize = 10
    /**
     * Sent with every request; when it is 1 the response replaces data instead of being appended
     * to it.
     */
    private var pageNum = 1
    private var data = arrayListOf<QuesType>()  //数据


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_manage_type)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.mangeQuesType), this)
        llTop.setOnClickListener { startActivitys(QuesHistoryActivity().javaClass) }
        llSelect.setOnClickListener { showPop() }
        rvList.layoutManager = LinearLayoutManager(this)
        // Order matters: sch must be filled before the names are copied and before setSelect reads
        // sch[index].
        getSchool()
        getStrs()
        setSelect()
    }

    /**
     * 设置选择
     */
    private fun setSelect() {
        // With no schools no request is made and schoolId stays -1.
        if (sch.isNullOrEmpty()) return
        tvSelect.text = sch[index].name
        schoolId = sch[index].id
        classId = sch[index].resId
        getQuesType()
    }

    /**
     * 学校选择框
     */
    private fun showPop() {
        // Names are rebuilt from sch each time so picker positions match sch positions.
        getStrs()
        DateUtils.showList(this, schools) { options1: Int, _: Int, _: Int, _: View ->
            index = options1
            setSelect()
        }
    }

    /**
     * 获取筛选的学校数据
     */
    private fun getSchool() {
        // Only entries with classType 1 count, and a school seen in several such entries is added
        // once, keeping the classId of the first one. Example: entries for schools 5, 5 and 7 give
        // two beans, with resId taken from the first school-5 entry.
        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach {
            if (it.classType == 1) {
                if (sch.filter { s -> s.id == it.schoolId }.isNullOrEmpty()) {
                    val bean = CheckTabBean()
                    bean.id = it.schoolId
                    bean.name = it.schoolName
                    bean.resId = it.classId
                    sch.add(bean)
                }
            }
        }
        // The picker row is shown only when there is more than one school to choose from; with
        // none, a toast is shown instead.
        if (sch.isNullOrEmpty())
            ToastUtils.showFormattedToast("当前用户无学校信息")
        else
            if (sch.size > 1) llSelect.visibility = View.VISIBLE
            else llSelect.visibility = View.GONE
    }

    /**
     * get strings
     */
    private fun getStrs() {
        schools.clear()
        sch.forEach {
            schools.add(it.name)
        }
    }

    /**
     * 获取问题分类
     */
    private fun getQuesType() {
        showLoading(tag)
        val params = arrayListOf<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("universityId", schoolId))
        Api().apply {
            OkHttpUtil.getInstance().requestAsyncGet(
                GET_QUES_TYPES,
                tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val typesList = GsonUtil.parseList(resp?.data, QuesType().javaClass)
                        // On page 1 the old categories are dropped, so switching schools does not
                        // mix two lists.
                        if (pageNum > 1) data.addAll(typesList) else {
                            data.clear()
                            data.addAll(typesList)
                        }
                        setAdapter()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }

                }, getToken(), params
            )
        }
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // A new adapter is created on every response, so the click listener is attached again each
        // time.
        val adapter = QuesTypeAdapter(data, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : QuesTypeAdapter.QuesTypeClickListener {
            override fun onItemClicked(pos: Int, data: QuesType) {
                //问题分类点击
                val bundle = Bundle()
                // The category goes out as JSON with the current schoolId, which is read at click
                // time rather than when the adapter was built.
                bundle.putString("type", GsonUtil.toJson(data))
                bundle.putInt("schoolId", this@QuesManageTypeActivity.schoolId)
                startActivity(CommitQuesActivity().javaClass, bundle)
            }

        })
    }

}
