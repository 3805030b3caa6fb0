/*
 * Lists the hot courses from the all-courses endpoint in a vertical, divider-separated
 * RecyclerView and opens a course's detail screen on tap. onCreateView stores the inflated view in
 * mainView before init configures rv_hot and fires the asynchronous request. The success callback
 * parses the payload, keeps hotCourseList and hands it to setAdapter. The failure callback only
 * shows the error as a toast.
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
import com.norroza.online.edu.common.adapter.HotLessonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.widget.DividerListItemDecoration

import java.util.ArrayList

import unnamed.ToastUtils

class HotLessonFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null
    var data: ArrayList<BaseCourse> = arrayListOf()
    /**
     * mainView has to be set before init, since init and setAdapter look up views through
     * mainView!!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_hot_lesson, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rv_hot).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_hot).addItemDecoration(
            DividerListItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.drawable.divider_vertical_list))
        getData_2()
    }

    /**
     * Each call installs a fresh adapter, replacing any list shown by an earlier response.
     */
    private fun setAdapter(data: ArrayList<BaseCourse>) {
        val adapter = HotLessonAdapter(data, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rv_hot).adapter = adapter

        adapter.setOnItemClickListener(object : HotLessonAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: BaseCourse) {
                val bundle = Bundle()
                // The course is serialized with GsonUtil and passed to the detail activity under
                // "obj", matching the key used by the other course lists.
                bundle.putString("obj", GsonUtil.toJson(data))
                startActivity(LessonDetailActivity()::class.java, bundle)
            }
        })
    }

    /**
     * 获取全部课程
     */
    private fun getData_2(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_ALL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val gson = Gson()
                val course = gson.fromJson(resp!!.data, ResAllCourse()::class.java)
                // Only hotCourseList from the parsed ResAllCourse is shown. The data field is
                // reassigned to that list instead of being cleared and refilled.
                data = course.hotCourseList
                setAdapter(data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }
}
