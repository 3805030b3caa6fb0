/*
 * Lists the materials of one course, whose id is taken from the fragment arguments. The materials
 * are fetched with an async GET that carries the user token and are held in `record`. The isPublic
 * flag forces isFree to 1 on every record, both when setIsPublic is called after loading and when
 * a later response arrives. Every load or flag change rebuilds the adapter, wires its click
 * handlers and toggles the empty-state text.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.LessonSource
import com.norroza.online.edu.api.bean.response.LessonSubject
import com.norroza.online.edu.common.adapter.LessonPointSourceAdapter
import com.norroza.online.edu.common.adapter.LessonSubSourceAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonUnitTestActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.AppConfig
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class LessonsSourceFragment : UIFragment() {
    private val mTAG = javaClass.name
    private val record = ArrayList<LessonSource>()
    private var isPublic = 0
    /**
     * Stays -1 when the arguments are missing or have no "courseId", and that value is then sent
     * in the request.
     */
    private var courseId: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // courseId is read before init, because init immediately calls getList, which puts
        // courseId into the query.
        arguments?.let {
            courseId = it.getInt("courseId", -1)
        }
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
    }

    private fun init() {
        // view!! needs the layout to exist. onActivityCreated runs after onCreateView has returned
        // it, so the lookup works here.
        view!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        // Both callbacks are empty, and the next two lines turn off pull-to-refresh and load-more,
        // so the list only changes through getList or setIsPublic.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {}
            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableRefresh(false)
        getList()
    }

    //课程资料设置试看
    fun setIsPublic(isPublic: Int) {
        // The flag is stored before the branch. If records are still empty, the pending getList
        // response sees it and marks everything free.
        this.isPublic = isPublic
        // Only 1 is treated as public. Any other value refetches, so the server's own isFree
        // values replace the ones forced to 1 earlier.
        if (isPublic == 1) {
            //设置所有业务数据free 为 1
            if (record.isNotEmpty()) {
                record.forEach { r ->
                    r.isFree = isPublic
                }
                setAdapter()
            }
        } else {
            getList()
        }
    }

    /**
     * Ends any running refresh or load-more animation on the SmartRefreshLayout.
     */
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val data = ArrayList<Param>().apply {
            add(Param("courseId", courseId))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_SOURCE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Clearing before addAll makes each response replace the list instead of appending
                // to it.
                val source = GsonUtil.parseList(resp?.data, LessonSource::class.java)
                record.clear()
                record.addAll(source)

                //设置所有业务数据free 为 1
                if (isPublic == 1) {
                    record.forEach { r ->
                        r.isFree = 1
                    }
                }
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // The adapter is still rebuilt from the current records, so a failed first load
                // shows the empty-state text.
                setAdapter()
            }
        }, getToken(), data)
    }


    private fun setAdapter() {
        // A new adapter is created each time, so click listeners and the empty state are set up
        // again on every call.
        val adp = LessonSubSourceAdapter(record)
        view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adp

        adp.setOnItemClickListener(object : LessonPointSourceAdapter.OnSourceClickListener {
            override fun onItemClicked(data: LessonSubject) {
                //试题测试
                val bundle = Bundle()
                // The lesson's unitTesting object is passed as JSON under "test" for the test
                // screen to read.
                bundle.putString("test", GsonUtil.toJson(data.unitTesting))
                startActivity(LessonUnitTestActivity::class.java, bundle)
            }

            override fun onFileClicked(name: String, path: String) {
                //通过Office在线预览文件
                val bundle = Bundle()
                // The file path is inserted into the configured format pattern, producing the web
                // preview URL that WebActivity loads.
                val url = String.format(
                    AppConfig.officeViewUrlFormat,
                    path
                )
                bundle.putString("url", url)
                bundle.putString("name", name)
                startActivity(WebActivity().javaClass, bundle)
            }
        })
        // tvNoData is shown when there are zero items and hidden otherwise.
        if (adp.itemCount < 1) {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }
}
