/*
 * Shows a course's nested directory of courses, subjects and points, and decides which point the
 * user may open. The host calls initData first, then setClickListener. setClickListener builds the
 * adapter at once, or flags needRefresh so onStart builds it if the view or context is missing. It
 * then calls check to preselect the first point whose first video is not marked as learning. When
 * isOrder is 1, a click only goes through if the point before it is marked as learning; otherwise
 * every click is passed on. Selection state lives on the Course beans themselves, so the adapter
 * redraws from list after notifyDataSetChanged.
 */
package com.norroza.online.edu.view.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Course
import com.norroza.online.edu.api.bean.response.TypeBean
import com.norroza.online.edu.common.adapter.RootDirAdapter

import com.norroza.online.edu.view.UIFragment

class LessonDirFragment : UIFragment() {
    private val TAG = this::class.java.name
    private var mainView: View? = null
    private val data: ArrayList<TypeBean> = arrayListOf()
    private val list: ArrayList<Course> = arrayListOf()
    private var duration: Int = 0
    private var courseSize: Int = 0
    private var isOrder=1
    /**
     * Set when setClickListener runs before the view exists; onStart then calls init.
     */
    private var needRefresh: Boolean = false
    private var adapter: RootDirAdapter? = null
    private var onClick: RootDirAdapter.OnSubjectPointClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_lesson_dir, container, false)
        return mainView
    }

    /**
     * Null or empty input clears the list and returns early, leaving courseSize, duration and
     * isOrder at their previous values.
     */
    fun initData(list: ArrayList<Course>?, courseSize: Int, duration: Int, isOrder:Int) {
        this.list.clear()
        if (list.isNullOrEmpty()) return
        this.list.addAll(list)
        this.courseSize = courseSize
        this.duration = duration
        this.isOrder=isOrder
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        // Cleared so that a later onStart does not build the adapter a second time.
        needRefresh = false
        val hour = duration / 60 / 60
        val min = (duration - hour * 60 * 60) / 60
        val sec = duration % 60
        String.format("%02d${getString(R.string.小时)}%02d${getString(R.string.分钟)}%02d${getString(R.string.秒)}", hour, min, sec)
        mainView!!.findViewById<TextView>(R.id.tvLessonTime).text =
            getString(R.string.总课时数, courseSize)
        //RECYCLE
        mainView!!.findViewById<RecyclerView>(R.id.rvLessonDir).layoutManager =
            LinearLayoutManager(mContext)
        adapter = RootDirAdapter(list, mContext)
        adapter?.setSelectable(true)
        mainView!!.findViewById<RecyclerView>(R.id.rvLessonDir).adapter = adapter
        adapter?.let {
            // Without a listener, no click handler is installed at all.
            if (onClick != null) {
                it.setOnItemClickListener(object : RootDirAdapter.OnSubjectPointClickListener {
                    override fun onItemClicked(courseIndex: Int, subjectIndex: Int, pointIndex: Int, data: Course.SubjectDTOListBean.SubjectPointListBean) {
                        // In sequential mode, selectOne marks the clicked point either way, but
                        // the outer listener is only told when selectOne reports the preceding
                        // point as learned.
                        if (isOrder==1){
                            if (selectOne(data.videoId)) {
                                onClick?.onItemClicked(courseIndex,subjectIndex,pointIndex,data)
                            } else {
                                showToast(getString(R.string.依次学习提示))
                            }
                        }else{
                            selectOne(data.videoId)
                            onClick?.onItemClicked(courseIndex,subjectIndex,pointIndex,data)
                        }
                        // Runs in both modes, and also after a refused click.
                        adapter?.setDirLevel(pointIndex+1)
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        }
        this.adapter?.setDirLevel(1)
    }

    fun setClickListener(onClick: RootDirAdapter.OnSubjectPointClickListener) {
        this.onClick = onClick
        if (mainView == null || mContext == null) {
            needRefresh = true
        } else {
            init()
        }
        // Runs even when init was deferred, so the preselected point is reported to the listener
        // before the list is shown.
        check()
    }

    private fun check() {
        // The label lets the innermost loop stop all three levels at the first unlearned point.
        // Example: if the first subject of the first course has points whose first videos are
        // flagged true, true, false, the listener gets (0, 0, 2).
        input@ for (course in list) {
            if (course.subjectDTOList.size > 0) {
                for (subject in course.subjectDTOList) {
                    if (subject.subjectPointList.size > 0) {
                        for (point in subject.subjectPointList) {
                            if (point.pointVideos.isNotEmpty() && !point.pointVideos.first().isIsLearning) {
                                point.setSelect(true)
                                subject.setSelect(true)
                                onClick?.let { it.onItemClicked(list.indexOf(course),course.subjectDTOList.indexOf(subject),subject.subjectPointList.indexOf(point),point) }
                                break@input
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Walks all points in order, clearing every subject's selection and selecting only the point
     * and subject with videoId i. lastIsStudied keeps the isIsLearning flag of the last point seen
     * before the match, so it reports on the point just before the target. If the target is the
     * very first point, it stays true. If nothing matches, the final point's flag decides.
     * Example: flags true, false, then the target gives false.
     */
    private fun selectOne(i:Int):Boolean{
        var isFind=false
        var lastIsStudied=true
        for (course in list) {
            if (course.subjectDTOList.size > 0) {
                for (subject in course.subjectDTOList) {
                    subject.setSelect(false)
                    if (subject.subjectPointList.size > 0) {
                        for (point in subject.subjectPointList) {
                            if (point.videoId==i){
                                isFind=true
                            }
                            if (!isFind){
                                lastIsStudied=point.pointVideos.first().isIsLearning
                            }
                            if (point.videoId==i) subject.setSelect(true)
                            point.setSelect(point.videoId==i)
                        }
                    }
                }
            }
        }
        return lastIsStudied
    }

    fun notifyAdapter(){
        adapter?.notifyDataSetChanged()
    }

    /**
     * Deferred build path for setClickListener calls made before the view existed.
     */
    override fun onStart() {
        super.onStart()
        if (needRefresh) {
            init()
        }
    }

}
