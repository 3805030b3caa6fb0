/*
 * Shows a searchable, paged list of finished lesson-evaluation records for one selected school,
 * with pull-to-refresh and load-more. A load starts with getSchools, which fills schools, uses
 * getCacheSchool to set the saved school's index and calls setSchool. setSchool runs getList,
 * which fetches today's lessons and passes them to getRecordList. getRecordList adds a page of
 * records and binds them through setAdapter. The callbacks share schools, schoolPos, pageNum, name
 * and record, and pageNum decides whether record is replaced or extended, so search and school
 * changes reset it to 1 before fetching.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.evaluation_teach.TLessonList
import com.norroza.online.edu.api.bean.response.evaluation_teach.TLessons
import com.norroza.online.edu.common.adapter.evaluation_teaching.TLessonsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

import org.json.JSONObject

class TLessonlistActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private var adapter: TLessonsListAdapter? = null
    /**
     * Index into schools, starting at 0; getCacheSchool or the school picker can change it, and
     * every request reads the school id through it.
     */
    private var schoolPos: Int = 0 // 选择的学校
    private val schools = arrayListOf<TableSchool>()
    private val pageSize = 10
    /**
     * One-based page number for the record query; when it is 1, record is cleared and a new
     * adapter is built.
     */
    private var pageNum = 1
    /**
     * Trimmed search text, sent as courseOfflineName in both the today and record requests.
     */
    private var name = ""
    /**
     * The adapter is built on this same list, so pages appended later appear after
     * notifyDataSetChanged without a new adapter.
     */
    private val record = arrayListOf<TLessons>() //课程列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_top_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.课程评教), this@TLessonlistActivity)
        findViewById<CustomTitleBar>(R.id.cvTitle).apply {
            this.rightTxtView.text = getString(R.string.评教反馈)
            this.rightTxtView.setOnClickListener {
                // The feedback screen needs a university id, so it opens only after schools have
                // loaded.
                if (schools.isNotEmpty()) {
                    val bundle = Bundle()
                    bundle.putInt("universityId", schools[schoolPos].id)
                    startActivity(EvaluationFeedbackActivity::class.java, bundle)
                } else showToast("未获取到学校信息")

            }
        }
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = WrapContentLinearLayoutManager(this@TLessonlistActivity)

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more fetches only the next record page and passes an empty top list, so
                // today's lessons are not added again.
                pageNum++
                getRecordList(arrayListOf())
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh reloads schools and then runs the whole chain again from page 1.
                pageNum = 1
                getSchools()

            }
        })

        findViewById<ClearEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit resets to page 1 and reruns the full query, so each keystroke sends
            // requests.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                name = findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
                if (schools.isEmpty()) ToastUtils.showFormattedToast("未获取到学校信息")
                else getList()
            }

        })
        getSchools()
    }

    /**停止加载刷新*/
    private fun stopRefreshLoadMore() {
        // A single stop helper serves both gestures, so it finishes refresh and load-more
        // together.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**设置学校*/
    private fun setSchool() {
        // The school label is visible only when there is a choice to make; with one school it is
        // hidden but still gets its text.
        if (schools.size > 1) findViewById<TextView>(R.id.tvType).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.tvType).visibility = View.GONE
        findViewById<TextView>(R.id.tvType)?.text = schools[schoolPos].name
        findViewById<TextView>(R.id.tvType)?.setOnClickListener { showSchools() }
        getList()
    }

    /**获取学校列表*/
    private fun getSchools() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_SCHOOLS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool()::class.java))
                // This must run after the list is refilled so the saved id maps to an index in the
                // new list; if nothing matches, schoolPos keeps its current value.
                getCacheSchool()
                dismissLoading()
                // With no schools nothing is fetched, so the refresh spinner is stopped here
                // instead.
                if (schools.isNotEmpty()) setSchool()
                else {
                    stopRefreshLoadMore()
                    ToastUtils.showFormattedToast("未获取到学校组织信息")
                }

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }

        }, getToken())
    }

    /**获取当天课程列表*/
    private fun getList() {
        showLoading(TAG)
        val json = JSONObject()
        // Today's lessons are always requested as page 1 with 50 items, whatever pageNum is.
        json.put("pageNum", 1)
        json.put("pageSize", 50)
        json.put("courseOfflineName", name)
        json.put("universityId", schools[schoolPos].id)
        json.put("userType", 1)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.GET_TODAY_LESSONS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list: TLessonList = GsonUtil.fromJson(resp?.data, TLessonList()::class.java) as TLessonList
                getRecordList(list.list)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // A failure here still loads the record page, just without today's lessons.
                getRecordList(arrayListOf())
            }

        }, getToken(), json.toString())
    }

    /**获取课程记录列表*/
    private fun getRecordList(topList: ArrayList<TLessons>) {
        val json = JSONObject()
        json.put("pageNum", pageNum)
        json.put("pageSize", pageSize)
        json.put("courseOfflineName", name)
        json.put("universityId", schools[schoolPos].id)
        json.put("userType", 1)
        // Current device time in milliseconds, sent as the class end-time bound.
        json.put("classesEndTime", System.currentTimeMillis())
        json.put("userId", user_2?.id)
        json.put("scope", 1)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.GET_T_LESSON_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 replaces the list, and later pages append to it.
                if (pageNum == 1) record.clear()
                // Only today's lessons that ended before server time go in, ahead of the fetched
                // records; on load-more topList is empty, so nothing is added.
                record.addAll(topList.filter { it.classesEndTime < getServerTime() })
                val list = GsonUtil.parseResList(resp?.data, TLessons()::class.java)
                record.addAll(list.list)
                // Load-more stays enabled while pages remain; for example, with pageNum 2 and 3
                // pages it stays on, and at page 3 it turns off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(pageNum < list.pages)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                if (pageNum == 1) record.clear()
                // Even when the record request fails, the ended lessons of today are still shown.
                record.addAll(topList.filter { it.classesEndTime < getServerTime() })
                setAdapter()
                // Rolls the page back so the next load-more asks for the same page again; a failed
                // page 3 sets pageNum to 2, and the next swipe requests 3.
                if (pageNum > 1) pageNum -= 1
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), json.toString())
    }


    /**设置适配器*/
    private fun setAdapter() {
        // The first page binds a new adapter over record, and later pages only refresh the
        // existing one.
        if (pageNum == 1) {
            adapter = TLessonsListAdapter(record, this@TLessonlistActivity)
            findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else adapter?.notifyDataSetChanged()
        // The click listener is set again on every call, so it is also attached when a new adapter
        // replaces the old one.
        adapter?.setOnItemClickListener(object : TLessonsListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TLessons) {
                val bundle = Bundle()
                bundle.putLong("rId", data.id)
                // The record counts as today's when its creation day, formatted by DateUtils,
                // matches the server's current day.
                bundle.putBoolean("isToday", DateUtils.formatDay(data.createTime) == DateUtils.formatDay(getServerTime()))
                bundle.putString("className", data.classesName)
                bundle.putInt("classesId", data.classesId)
                startActivity(EvaluationTeachInfoActivity::class.java, bundle)
            }

        })
        adapter?.run {
            // The empty-state text follows the adapter's item count after each bind.
            if (itemCount < 1) findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
            else findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    /**获取缓存的school*/
    private fun getCacheSchool() {
        // Reads the school id saved under the StuSchoolId key.
        val c = PrefsCache.getInstance().getInt("StuSchoolId")
        for (i in schools) {
            if (c == i.id) {
                // The loop stops at the first school whose id matches, and indexOf gives that
                // element's position.
                schoolPos = schools.indexOf(i)
                return
            }
        }
    }

    /**显示选择学校*/
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val list = arrayListOf<String>()
            for (i in schools) {
                list.add(i.name)
            }
            // The picker labels are school names in the same order as schools, so options1 is a
            // direct index into it.
            DateUtils.showList(this, list, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    // Picking the school that is already selected does nothing; any other choice
                    // resets to page 1 and reloads.
                    if (schoolPos != options1) {
                        schoolPos = options1
                        pageNum = 1
                        setSchool()
                    }
                }

            })
        } else ToastUtils.showFormattedToast("未获取到学校组织信息")
    }

}
