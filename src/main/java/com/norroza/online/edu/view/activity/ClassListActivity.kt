/*
 * Lists the teacher's classes page by page and opens a menu of class tools for the tapped class.
 * Each fetch sends pageSize and pageNum; a refresh resets pageNum to 1 and a load-more bumps it,
 * and the reply replaces data on page 1 or is appended to it otherwise. data is the same list the
 * adapter was built on, so changing it and calling setAdapter redraws the list. The menu's buttons
 * start other screens with the class, or some of its fields, in a Bundle, and when the screen is
 * destroyed a request clears the "classManager" role status.
 */
package com.norroza.online.edu.view.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.common.adapter.ClassListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.change_class.ClassStudentListActivity
import com.norroza.online.edu.view.activity.check_info.TClassAuthActivity
import com.norroza.online.edu.view.activity.discipline.DisciplineTabActivity
import com.norroza.online.edu.view.activity.join_class.ApplyJoinClassListActivity
import com.norroza.online.edu.view.activity.morality_evaluate.ClassStudentsActivity
import com.norroza.online.edu.view.activity.study_analyze.StudyAnalyzeActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ImageLoader2
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ClassListActivity : UIActivity() {
    private val TAG: String = javaClass.name
    private val pageSize = 10
    /**
     * One-based page index; it is changed before each request and read again inside the success
     * callback to decide whether old rows are cleared.
     */
    private var pageNum = 1
    private var data = arrayListOf<ResTeachClass.TeachClass>()
    /**
     * Built on the data list itself, so data must be changed in place and never reassigned.
     */
    private var adapter = ClassListAdapter(data , this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.classList), this)
        val rvClass = findViewById<RecyclerView>(R.id.rvClass)
        rvClass.layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request so it asks for the next page; for example, after
                // page 2 it fetches page 3 and those rows are appended.
                pageNum++
                getClassList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getClassList()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        getClassList()
    }

    /**
     * Ends both the refresh and load-more animations, since it is called from success and failure
     * alike without knowing which gesture started the request.
     */
    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Runs after every successful fetch: it re-attaches the adapter, sets its click listener
     * again, and shows the empty-state text only when data has no rows.
     */
    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rvClass).adapter = adapter
        adapter.setAuthVisible(0)

        adapter.setOnItemClickListener(object :ClassListAdapter.ClassItemClickListener{
            override fun onItemClicked(type: Int, data: ResTeachClass.TeachClass) {
                showMenuPop(data)
            }
        })
        if (data.isNotEmpty()) findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        else findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
    }

    private fun toDiscipline(data: ResTeachClass.TeachClass) {
        val bundle = Bundle()
        // The whole class is passed as JSON under "obj", unlike toAuth and toStudentList, which
        // pass single fields.
        bundle.putString("obj", GsonUtil.toJson(data))
        startActivity(DisciplineTabActivity().javaClass, bundle)
    }
    private fun toJoinClass(data: ResTeachClass.TeachClass) {
        val bundle = Bundle()
        bundle.putString("obj", GsonUtil.toJson(data))
        startActivity(ApplyJoinClassListActivity().javaClass, bundle)
    }
    private fun toMorality(data: ResTeachClass.TeachClass) {
        val bundle = Bundle()
        bundle.putString("obj", GsonUtil.toJson(data))
        startActivity(ClassStudentsActivity().javaClass, bundle)
    }
    private fun toAuth(i: Int) {
        val bundle = Bundle()
        bundle.putInt("id",i)
        startActivity(TClassAuthActivity().javaClass, bundle)
    }

    private fun getClassList() {
        val params = arrayListOf<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_LIST, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                    // The reply's data is parsed as one page of classes; on page 1 the old rows
                    // are cleared first so a refresh shows only the fresh results.
                    if (pageNum == 1) data.clear()
                    data.addAll(rtc.classItemDTOList)
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure the error is shown, but data and the list are left as they were.
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }
            }, getToken(), params)
    }

    private fun exit() {
        // Sent with a single role param; ClearStatusCallBack handles the reply.
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CLEAR_USER_STATUS, TAG
            , ClearStatusCallBack(), getToken(), Param("role", "classManager"))
    }

    //班级管理菜单弹窗
    private fun showMenuPop(data:ResTeachClass.TeachClass) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popRootView: View = inflater.inflate(R.layout.pop_class_manage_layout, null)
        val btnAuth = popRootView.findViewById<Button>(R.id.btnAuth)
        val btnSeeStudent = popRootView.findViewById<Button>(R.id.btnSeeStudent)
        val btnMorality = popRootView.findViewById<Button>(R.id.btnMorality)
        val btnDiscipline = popRootView.findViewById<Button>(R.id.btnDiscipline)
        val btnJoinClass = popRootView.findViewById<Button>(R.id.btnJoinClass)
        val btnStudy = popRootView.findViewById<Button>(R.id.btnStudy)
        val btnDismiss = popRootView.findViewById<Button>(R.id.btnDismiss)
        val imageBg = popRootView.findViewById<ImageView>(R.id.ivPopBg)
        val pop = PopupWindow(popRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val transparentDrawable = resources.getDrawable(R.drawable.transparent)
        ImageLoader2.loadResourceImage(this, R.drawable.bg_class_pop,imageBg)
        // The auth button follows the class flag first, but the check below hides it again for
        // non-instructors; for example, a class with isProduceAuthorizationCode true and
        // isInstructor false shows no auth button.
        btnAuth.visibility = if (data.isProduceAuthorizationCode) View.VISIBLE else View.GONE
        if (!data.isInstructor){
            btnMorality.visibility = View.GONE
            btnAuth.visibility = View.GONE
            btnJoinClass.visibility = View.GONE
        }
        //纪律
        btnDiscipline.setOnClickListener {
            toDiscipline(data)
            pop.dismiss()
        }
        //查看学生列表
        btnSeeStudent.setOnClickListener {
            toStudentList(data)
            pop.dismiss()
        }
        //授权绑定码
        btnAuth.setOnClickListener {
            toAuth(data.id)
            pop.dismiss()
        }
        btnDismiss.setOnClickListener {
            pop.dismiss()
        }
        //入班申请
        btnJoinClass.setOnClickListener {
            toJoinClass(data)
            pop.dismiss()
        }
        btnStudy.setOnClickListener {
            // Unlike the other buttons, this one passes the class id, school id and name directly
            // instead of calling a helper.
            pop.dismiss()
            val bundle = Bundle()
            bundle.putInt("classId", data.id)
            bundle.putInt("schoolId", data.schoolId)
            bundle.putString("className", data.name)
            startActivity(StudyAnalyzeActivity().javaClass, bundle)
        }
        //道德评价
        btnMorality.setOnClickListener {
            toMorality(data)
            pop.dismiss()
        }
        // The popup fills the screen, so a tap on its root view outside the buttons counts as a
        // tap on the background and closes it.
        popRootView.setOnClickListener {
            pop.dismiss()
        }
        // A background drawable together with outside-touch and focus enabled lets the popup take
        // focus and react to touches outside it.
        pop.setBackgroundDrawable(transparentDrawable)
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    //跳转至查看学生列表
    private fun toStudentList(data: ResTeachClass.TeachClass) {
        val bundle = Bundle()
        bundle.putInt("classId", data.id)
        bundle.putString("className", data.name)
        bundle.putInt("classType", data.classType)
        bundle.putBoolean("isInstructor", data.isInstructor)
        bundle.putInt("schoolId", data.schoolId)
        startActivity(ClassStudentListActivity().javaClass, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the classManager status when this screen goes away, after the base class has done
        // its own teardown.
        exit()
    }

}
