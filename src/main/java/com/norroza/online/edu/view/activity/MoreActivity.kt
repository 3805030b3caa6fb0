/*
 * Shows one category of courses, chosen by the "type" int passed in the launching intent's extras.
 * Once the list view is set up, one GET request with the auth token asks for a page of ten courses
 * and adds a category flag. The response data is parsed into ResCourseList, and a new
 * LessonNormalAdapter is installed with its list. Tapping a course serializes it to JSON and opens
 * LessonDetailActivity with it under the key "obj".
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.ResCourseList
import com.norroza.online.edu.common.adapter.LessonNormalAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_more.*
import unnamed.ToastUtils

class MoreActivity : UIActivity() {
    private val TAG = javaClass.name
    var data = ArrayList<BaseCourse>()
    /**
     * 课程类型
     * 1 精品课程
     * 2 推荐课程
     * 3 热门课程
     */
    private var type = -1
    private val pageSize = 10
    /**
     * pageNum never changes in this class, so only the first page of pageSize courses is ever
     * requested.
     */
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        init()
    }

    private fun init() {
        val bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt returns 0 when "type" is absent. 0 matches no branch in getData, so
            // the request then goes out with no category flag.
            type = bundle.getInt("type")
        }

        ivBack.setOnClickListener { finish() }

        rvMore.layoutManager = LinearLayoutManager(this)//线性布局器

        getData("", "", "")
    }

    private fun setAdapter(data: ArrayList<BaseCourse>) {
        val adapter = LessonNormalAdapter(data, this)
        rvMore.adapter = adapter
        adapter.setOnItemClickListener(object : LessonNormalAdapter.OnLessonClickListener {
            override fun onItemClicked(id: Int, base: BaseCourse) {
                val bundle = Bundle()
                // The detail screen receives the course only as this JSON string under "obj" and
                // must parse it back.
                bundle.putString("obj", GsonUtil.toJson(base))
                startActivity(LessonDetailActivity().javaClass, bundle)
            }

        })
    }

    fun getData(type1: String, type2: String, type3: String) {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        // Each category adds its own flag key, with pageNum as the value. For example, type 2
        // sends pageSize=10, pageNum=1 and selected=1.
        when (type) {
            1 -> {
                params.add(Param("excellent", pageNum))
            }
            2 -> {
                params.add(Param("selected", pageNum))
            }
            3 -> {
                params.add(Param("hot", pageNum))
            }
            -1 -> {
                // -1 stays only when the intent had no extras bundle; no request is made and the
                // list stays empty.
                return
            }
        }

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // resp!! throws if the callback passes null. Each successful response replaces the
                // adapter instead of appending to it.
                val courseList = GsonUtil.fromJson(resp!!.data, ResCourseList().javaClass) as ResCourseList
                setAdapter(courseList.list)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure the list is left as it was and only the message is shown.
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), params)
    }
}
