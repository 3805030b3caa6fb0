/*
 * Shows a vertical list of MajorLesson items that are grouped in a JSON object. setData parses
 * that object, where each key maps to an array of lessons, and flattens every group into the
 * `course` list. The adapter built in init reads from that same list. Tapping a row opens
 * LessonDetailActivity with that row's course info as JSON, or shows a toast when the row has no
 * course info with a positive id.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.MajorLesson
import com.norroza.online.edu.common.adapter.MajorPlanCourseAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import org.json.JSONObject
import unnamed.ToastUtils

class LessonFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null
    private var rvList: RecyclerView? = null
    /**
     * Shared by reference with the adapter from setAdapter. setData only appends to it and nothing
     * here clears it, so calling setData again adds the groups a second time.
     */
    private val course = ArrayList<MajorLesson>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_net_table, container, false)
        init()
        return mainView
    }

    private fun init() {
        rvList = mainView?.findViewById(R.id.rvList)
        val manager = LinearLayoutManager(mContext)
        rvList?.layoutManager = manager
        setAdapter()
    }

    fun setData(json: String) {
        // A literal "null" string or an empty string is ignored; any other text must be a valid
        // JSON object, or the JSONObject constructor throws.
        if ("null" == json || json.isEmpty())
            return
        val jsonObject = JSONObject(json)
        var num: String
        for (key in jsonObject.keys()) {
            num = key
            // The nested array is turned back into text for GsonUtil.parseList, and the
            // MajorLesson instance only supplies the element class.
            val list = GsonUtil.parseList(jsonObject.opt(key).toString(), MajorLesson().javaClass)
            // Only the first lesson of each group gets the key as stuNum and the group size as
            // stuSize. For {"3":[a,b],"5":[c]}, a gets 3 and 2, b is left unchanged, and c gets 5
            // and 1. A key that is not an integer makes toInt throw.
            list.forEachIndexed() { index, e ->
                if (index == 0) {
                    e.stuNum = num.toInt()
                    e.stuSize = list.size
                }
                course.add(e)
            }
        }
    }

    fun notifyAdp() {
    }

    private fun setAdapter() {
        val adp = MajorPlanCourseAdapter(course, mContext)
        rvList?.adapter = adp
        adp.setOnItemClickListener(
            object : MajorPlanCourseAdapter.MajorCourseClickListener {
                override fun onItemClicked(pos: Int, type: Int) {
                    // pos indexes `course` directly, so adapter positions must line up one to one
                    // with that list.
                    if ((course[pos].courseInfo != null && course[pos].courseInfo!!.id > 0)) {
                        //点击课程，跳转课程介绍页
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(course[pos].courseInfo))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    } else {
                        ToastUtils.showFormattedToast("视频课程准备中")
                    }
                }
            }
        )
    }

}
