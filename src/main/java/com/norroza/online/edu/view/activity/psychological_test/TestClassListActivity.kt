/*
 * Shows a list of classes and, for the class picked, a paged list of psychological test reports
 * fetched from the server. On start, getClass loads the classes into data, and getPosClassInfo(0)
 * selects the first one, stores its id in classId and calls getClassTestList, which fills reports
 * and hands them to setAdapter. The dropdown from showSpinner, pull-to-refresh, load-more and
 * createTest all go back through getPosClassInfo, with positon and pageNum as shared state, so
 * pageNum must be reset or incremented before that call. createNew holds the id returned by the
 * last create so the adapter can mark that row until it is opened.
 */
package com.norroza.online.edu.view.activity.psychological_test

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.psychological_test.ResClassPsychological_Test
import com.norroza.online.edu.common.adapter.psychological_test.PsychologicalClassListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TestClassListActivity : UIActivity() {

    private val TAG = javaClass.name
    /**
     * Used by both the class request and the report request; getClass runs only from init while
     * pageNum is still 1, so only the first 50 classes reach the dropdown.
     */
    private val pageSize = 50
    /**
     * Page currently loaded; a response replaces its list when this is 1 and appends to it
     * otherwise.
     */
    private var pageNum = 1
    /**
     * Index into data of the selected class; 0 until a dropdown pick changes it.
     */
    private var positon = 0
    /**
     * Server id of the selected class as a string; while empty, createTest sends nothing.
     */
    private var classId = ""

    private var data: ArrayList<ResTeachClass.TeachClass> = arrayListOf()
    /**
     * Id of the report made by createTest, or -1 for none; passed to the adapter through setNewId
     * and cleared once that report is opened.
     */
    private var createNew: Int = -1
    /**
     * Backing list shared with adp, changed in place so the adapter sees each new page.
     */
    private val reports: ArrayList<ResClassPsychological_Test.TestList> = arrayListOf()
    private var adp = PsychologicalClassListAdapter(reports, this)
    /**
     * Class names in the same order as data, so a position picked in the dropdown indexes data
     * directly.
     */
    private val cls = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("心理测试报告", this)
        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Asks for the next page for the same class; the response is appended because
                    // pageNum is now above 1.
                    pageNum++
                    getPosClassInfo(positon)
                }
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Refresh starts again at page 1, so the response replaces reports.
                    pageNum = 1
                    getPosClassInfo(positon)
                }
            })
        // Load-more stays off until a report response says another page exists.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<RelativeLayout>(R.id.rlSelect).setOnClickListener {
            showSpinner()
        }
        findViewById<TextView>(R.id.btnGet).setOnClickListener { createTest() }

        getClass()
    }

    private fun stopRefreshAndLoad() {
        // Both are called because this one helper ends either a refresh or a load-more, whichever
        // is running.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }


    private fun getClass() {
        showLoading(TAG)

        val param = arrayListOf<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val rtc = GsonUtil.fromJson(resp?.getData(), ResTeachClass().javaClass) as ResTeachClass
                    // From init this is always page 1, so the class list is replaced rather than
                    // extended.
                    if (pageNum > 1) {
                        data.addAll(rtc.classItemDTOList)

                    } else {
                        data.clear()
                        data.addAll(rtc.classItemDTOList)
                    }
                    // Selects the first class, which starts the report request; with no classes,
                    // no report request is made.
                    if (data.size > 0) {
                        getPosClassInfo(0)
                    }
                    // Dismissed here while the report request from getPosClassInfo may still run;
                    // getClassTestList dismisses again when it ends.
                    dismissLoading()
                }

                override fun OnFailed(s: String?, code: Int) {
                    ToastUtils.showFormattedToast(s)
                    dismissLoading()
                }

            }, getToken(), param)
    }

    // Creates a new test report for the selected class
    private fun createTest() {
        // Nothing is sent until a class has been selected and positon still points inside data.
        if (classId.isEmpty() || positon >= data.size) {
            return
        }
        val json = JSONObject()
        // classId holds the id as text, so it is turned back into a number for the body, e.g. "42"
        // becomes 42.
        json.put("classesId", classId.toLong())
        json.put("classesName", data[positon].name)
        OkHttpUtil.getInstance().requestPostJson(Api().GET_P_TEST_REPORT_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Keeps the new report's id so the reloaded list can mark it; -1 when the
                    // response has no id field.
                    createNew = JSONObject(resp?.getData()).optInt("id", -1)
                    // Reloading from page 1 replaces reports so the new report shows up.
                    pageNum =1
                    getPosClassInfo(positon)
                    dismissLoading()
                }

                override fun OnFailed(s: String?, code: Int) {
                    ToastUtils.showFormattedToast(s)
                    dismissLoading()
                }

            }, getToken(), json.toString())
    }

    private fun setAdapter() {
        // Page 1 builds a fresh adapter over the same reports list; later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adp = PsychologicalClassListAdapter(reports, this)
        } else {
            adp.notifyDataSetChanged()
        }

        // Attached again on every call because page 1 creates a new adapter that has no listener
        // yet.
        adp.setOnItemClickListener(object : PsychologicalClassListAdapter.OnClassClickListener {
            override fun onItemClicked(type: Int, data: ResClassPsychological_Test.TestList) {
                // Opening the newly created report clears its mark, so it stays marked only until
                // first viewed.
                if (data.id == createNew) {
                    createNew = -1
                    adp.setNewId(createNew)
                }
                val bp = Bundle()
                // The tapped report goes as JSON under "obj", which TestListActivity decodes in
                // its init.
                bp.putString("obj", Gson().toJson(data))
                startActivity(TestListActivity().javaClass, bp)
            }

        })

        adp.setNewId(createNew)

        // The empty message is shown when the adapter has no items and hidden otherwise.
        if (adp.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }

        // The adapter is set only when it is a new instance, so later pages leave the
        // RecyclerView's adapter in place.
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adp) findViewById<RecyclerView>(R.id.rvList).adapter = adp
    }

    private fun getClassTestList() {
        val param = arrayListOf<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))
        // Filters the reports to the class chosen in getPosClassInfo.
        param.add(Param("classId", classId))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_P_TEST_REPORT_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val prt = GsonUtil.fromJson(resp?.getData(), ResClassPsychological_Test().javaClass) as ResClassPsychological_Test
                    // Page 1 replaces the list and later pages append; after a refresh pageNum is
                    // 1, so the old reports are dropped.
                    if (pageNum > 1) {
                        reports.addAll(prt.list)
                    } else {
                        reports.clear()
                        reports.addAll(prt.list)
                    }

                    setAdapter()

                    // Load-more is enabled only while the server says another page follows.
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(prt.isHasNextPage)

                    stopRefreshAndLoad()

                    dismissLoading()
                }

                override fun OnFailed(s: String?, code: Int) {
                    ToastUtils.showFormattedToast(s)
                    stopRefreshAndLoad()
                    dismissLoading()
                }

            }, getToken(), param)
    }

    /**
     * Positions outside data are ignored, e.g. pos 3 with two classes does nothing; otherwise the
     * label, classId and report list all move to that class.
     */
    private fun getPosClassInfo(pos: Int) {
        if (pos < data.size) {
            findViewById<TextView>(R.id.tvClass).text = data[pos].name
            this.classId = data[pos].id.toString()
            getClassTestList()
        }
    }

    private fun getCls() {
        // Rebuilt from data so names line up index for index with data.
        cls.clear()
        data.forEach { t ->
            cls.add(t.name)
        }
    }

    private fun showSpinner() {
        // Names are built only while the list is empty, so the first open after classes have
        // loaded fills it.
        if (cls.isEmpty()) {
            getCls()
        }

        PopWindowUtil.getWhiteSimpleListPop(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                // A pick stores the index and resets to page 1, so refresh, load-more and
                // createTest all act on that class.
                positon = pos
                pageNum = 1
                getPosClassInfo(pos)
            }
        }, cls).showAsDropDown(findViewById<RelativeLayout>(R.id.rlSelect))
    }

}
