/*
 * Shows the students of one class, fetched from the change-class student list endpoint with
 * classId appended to the URL. onCreateView and notifyFragment read the "obj" JSON and "classId"
 * from the fragment's arguments, then wire up the list and its pull-to-refresh. getData runs the
 * async GET, and its callback fills the shared students list. setAdapter then either attaches a
 * fresh adapter (page 1) or notifies the existing one. The first load waits until
 * setUserVisibleHint reports the fragment visible while needRefresh is set.
 */
package com.norroza.online.edu.view.fragment.study_analyze

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.study_analyze.StudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.study_analyze.StudentDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 学情分析
 * @description 学生列表
 */
class StudentListFragment : UIFragment() {

    private val TAG = javaClass.name
    private var mainView: View? = null
    private var pageNum = 1
    /**
     * Up to 500 students are requested per page.
     */
    private var pageSize = 500
    /**
     * The adapter is built around this same list, so filling or clearing it in place is what the
     * adapter shows after a rebind or notify.
     */
    private val students = ArrayList<ChangeClassList>()

    var adp = StudentListAdapter(students, mContext)

    /**
     * Starts true, so the first time the fragment becomes visible it fetches without any other
     * trigger.
     */
    private var needRefresh = true
    private var isVisibleToUser = false

    private var type = ""
    private var classId = -1
    private var stuNum: ResSchoolNum? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        // Runs only when arguments exist. It comes after inflation because init looks up views
        // through mainView.
        arguments?.run {
            stuNum = GsonUtil.fromJson(getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            classId = getInt("classId")
            init()
        }
        return mainView
    }

    /**
     * Rereads the same arguments and repeats init. Because init dereferences mainView with !!,
     * this must not be called before onCreateView.
     */
    fun notifyFragment() {
        arguments?.run {
            stuNum = GsonUtil.fromJson(getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            classId = getInt("classId")
            init()
        }

    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).run {
            layoutManager = LinearLayoutManager(mContext)
        }

        // Load-more bumps pageNum and refresh resets it to 1; the callback later checks pageNum to
        // decide between replacing and appending.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getData()
            }

        })
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getData() {
        showLoading(TAG)
        val params = arrayOf(Param("pageNum", pageNum), Param("pageSize", pageSize))
        // classId goes into the URL path, while pageNum and pageSize are sent as parameters along
        // with the token.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_STU_LIST + classId,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Page 1 replaces the list; any later page is appended to it.
                    if (pageNum == 1) students.clear()
                    students.addAll(GsonUtil.parseList(resp?.data, ChangeClassList().javaClass))
                    setAdapter()
                    // Load-more is switched off after each successful response, whatever the
                    // response contains.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                // On failure the message is toasted and both spinners are closed; the list keeps
                // its old contents.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), *params)
    }

    /**
     * For page 1 a new adapter is created over students and attached. Otherwise the existing
     * adapter is told its data changed. The click listener is set again on every call.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adp = StudentListAdapter(students, mContext)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.run {
                adapter = adp
            }
        } else {
            adp.notifyDataSetChanged()
        }

        adp.setOnItemClickListener(object : StudentListAdapter.StudentItemClickListener {
            override fun onItemClicked(pos: Int, data: ChangeClassList) {
                // Writes into the fragment's own arguments bundle and passes that bundle on, so
                // classId and "obj" travel to the details screen together with the clicked
                // student's name and id.
                arguments?.putString("userName", data.username)
                arguments?.putInt("userId", data.userId)
                arguments?.putBoolean("isInstructor", true)
                startActivity(StudentDetailsActivity().javaClass, arguments)
            }
        })

        // The no-data text follows whether the shared list is empty after the update.
        if (students.isEmpty()) mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * Fetches at once if the fragment is visible; otherwise the fetch waits for the next time
     * setUserVisibleHint reports it visible.
     */
    fun setType(type: String) {
        this.type = type
        if (isVisibleToUser) getData()
        else needRefresh = true
    }

    /**
     * Fetches only when the fragment becomes visible with a pending refresh, and clears the flag
     * first so the fetch happens once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getData()
        }
    }

}
