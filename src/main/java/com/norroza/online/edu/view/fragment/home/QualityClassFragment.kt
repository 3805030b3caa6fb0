/*
 * Lists the excellent courses from the all-courses endpoint in a vertical, divider-separated
 * RecyclerView and opens a course's detail screen on tap. onCreateView inflates
 * fragment_quality_class into mainView, then init configures rv_quality and starts the
 * asynchronous request. On success the parsed excellentCourseList is bound through setAdapter. On
 * failure the error text is shown as a toast.
 */
package com.norroza.online.edu.view.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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

class QualityClassFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null
    var data: ArrayList<BaseCourse> = arrayListOf()

    /**
     * init depends on mainView already being assigned, because it reads views through mainView!!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_quality_class, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rv_quality).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_quality).addItemDecoration(
            DividerListItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.divider_vertical_list))
        getData_2()
    }
    /**
     * A new adapter is created per response, so the displayed list is replaced rather than merged.
     */
    private fun setAdapter(data: ArrayList<BaseCourse>) {
        val adapter = LessonNormalAdapter(data, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_quality).adapter = adapter

        adapter.setOnItemClickListener(object : LessonNormalAdapter.OnLessonClickListener {
            override fun onItemClicked(i: Int, course: BaseCourse) {
                val bundle = Bundle()
                // The course is handed to the detail activity as JSON under "obj", the same key
                // the other course lists use.
                bundle.putString("obj", GsonUtil.toJson(course))
                startActivity(LessonDetailActivity()::class.java, bundle)
        }
    })
    }

    /**
     * 获取全部课程
     */
    private fun getData_2(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_ALL, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val gson = Gson()
                val course = gson.fromJson(resp!!.data, ResAllCourse()::class.java)
                // This fragment takes excellentCourseList, not hotCourseList, from the same
                // response shape. The data field is reassigned to that list object.
                data = course.excellentCourseList
               setAdapter(data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

}
