/*
 * Shows a vertical, divider-separated list of courses and opens a course's detail screen when one
 * is tapped. onCreateView inflates the layout into mainView, then init sets up the RecyclerView,
 * hides the "more" link and starts an asynchronous GET for all courses. When the request succeeds,
 * the response's hotCourseList becomes data and setAdapter binds it. A failure only shows a toast
 * with the error text.
 */
package com.norroza.online.edu.view.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.ResAllCourse
import com.norroza.online.edu.common.adapter.LessonNormalAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.widget.DividerListItemDecoration

import java.util.ArrayList

import unnamed.ToastUtils

class GoodLessonFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null
    var data: ArrayList<BaseCourse> = arrayListOf()

    /**
     * init must run after mainView is assigned, because every step in it dereferences mainView
     * with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_good_lesson, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rv_good).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_good).addItemDecoration(
            DividerListItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.divider_vertical_list))
        // The layout's "more" link is hidden here, so this list offers no way to reach further
        // courses.
        mainView!!.findViewById<TextView>(R.id.tv_more).visibility = View.GONE
        getData_2()
    }

    /**
     * A new adapter is built on every call, so each successful response replaces the whole list
     * rather than adding to it.
     */
    private fun setAdapter(data: ArrayList<BaseCourse>) {
        val adapter = LessonNormalAdapter(data, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_good).adapter = adapter

        adapter.setOnItemClickListener(object : LessonNormalAdapter.OnLessonClickListener {
            override fun onItemClicked(i: Int, course: BaseCourse) {
                val bundle = Bundle()
                // The tapped course travels to the detail screen as a JSON string under the key
                // "obj", not as a Parcelable.
                bundle.putString("obj", GsonUtil.toJson(course))
                startActivity(LessonDetailActivity()::class.java, bundle)
            }
        })
    }

    /**
     * 获取全部课程
     */
    private fun getData_2() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_ALL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val gson = Gson()
                // The payload is parsed as a ResAllCourse and only its hotCourseList is kept. The
                // data field is pointed at that list object rather than filled in place.
                val course = gson.fromJson(resp!!.data, ResAllCourse()::class.java)
                data = course.hotCourseList
                setAdapter(data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

}
