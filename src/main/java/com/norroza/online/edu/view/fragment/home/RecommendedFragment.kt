/*
 * Builds the home screen's recommended tab. It inflates the layout, wires the header and "more"
 * links, and starts an unauthenticated request for all courses. The course list then flows through
 * initList into a RecyclerView capped at listSize items. A second chain, getLabel to
 * getData(labelId) to initBanner, fills a ViewPager with up to five course pages and hands the
 * remaining courses to initList. Every course click checks login first, then opens the detail
 * screen with the course serialized as JSON under "obj".
 */
package com.norroza.online.edu.view.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.api.bean.response.ResAllCourse
import com.norroza.online.edu.common.adapter.LessonNormalAdapter
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ChoiceLabelActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.view.activity.LessonListActivity

import unnamed.ImageLoader2
import unnamed.ToastUtils

/**
 * 首页 - 推荐
 */
class RecommendedFragment : UIFragment(),View.OnClickListener {

    /**
     * Assigned in onCreateView. Every helper dereferences it with !!, so none of them may run
     * before inflation.
     */
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Holds the pages that initBanner builds and MyPagerAdapter shows. Nothing in this class
     * clears it, so each initBanner call adds pages to those already held.
     */
    private var bannerView = ArrayList<View>()
    /**
     * Caps how many courses initList passes to the RecyclerView adapter.
     */
    private val listSize=4

    /**
     * Handles only the two header labels wired in init; clicks on any other view fall through and
     * do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_change_label ->
                startActivitys(ChoiceLabelActivity().javaClass)
            R.id.tv_more -> {
                // When checkLogin returns false the click ends here with no navigation.
                if (!checkLogin()) {
                    return
                }
                val bundle = Bundle()
                // This header link opens the list with an empty "name" extra, while the tvMore
                // link further down passes an int "type" of 0 instead.
                bundle.putString("name","")
                startActivity(LessonListActivity().javaClass, bundle)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.fragment_recommended, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<TextView>(R.id.tv_change_label).setOnClickListener(this)
        mainView!!.findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        var rvList = mainView!!.findViewById<RecyclerView>(R.id.rvList)
        // The layout manager is set now, and the adapter is attached later when the network
        // response reaches setAdapter.
        rvList.layoutManager=LinearLayoutManager(mContext)
        mainView!!.findViewById<TextView>(R.id.tvMore).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if(!checkLogin()){
                    return
                }
                val bundle = Bundle()
                bundle.putInt("type", 0)
                startActivity(LessonListActivity().javaClass, bundle)
            }
        })
        // The response arrives asynchronously, so the list stays empty until OnSuccess runs
        // initList.
        getData()
    }

    /**
     * Splits the courses by position. With 8 courses, indices 0 to 4 become five banner pages and
     * indices 5 to 7 go to initList as three list items.
     */
    private fun initBanner(imgs: ArrayList<BaseCourse>) {
        val list= ArrayList<BaseCourse>()
        for(i in 0 until imgs.size){
            // the first five courses become banner pages, the rest go to the list
            if(i>4){
                list.add(imgs[i])
                continue
            }
            // Each page is inflated with no parent, because MyPagerAdapter attaches it later.
            val view = (mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.item_home_img, null)
            val img = view.findViewById<ImageView>(R.id.img)
            val tv_name = view.findViewById<TextView>(R.id.tv_name)
            img.scaleType = ImageView.ScaleType.FIT_XY
            ImageLoader2.loadRoundedImage(mContext,img,imgs[i].imageUrl)
            img.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    if(!checkLogin()){
                        return
                    }
                    val bundle = Bundle()
                    // The listener captures this iteration's i, so each page opens its own course.
                    bundle.putString("obj", GsonUtil.toJson(imgs[i]))
                    startActivity(LessonDetailActivity().javaClass, bundle)
                }
            })
            bannerView.add(view)
        }
        mainView!!.findViewById<ViewPager>(R.id.vp_recommended).apply {
            // Keeps up to three pages on each side of the current one alive, so they are not
            // rebuilt while swiping.
            offscreenPageLimit = 3
        }
        mainView!!.findViewById<ViewPager>(R.id.vp_recommended).setPadding(20, 10, 40, 20)
        mainView!!.findViewById<ViewPager>(R.id.vp_recommended).pageMargin = 20
        // The uneven padding, combined with clipToPadding off, lets the neighbouring pages show at
        // the edges, separated by the 20px margin.
        mainView!!.findViewById<ViewPager>(R.id.vp_recommended).clipToPadding = false
        setBannerAdapter()
        initList(list)
    }

    /**
     * Sets the section's visibility from the full count, then shows at most listSize items. With 6
     * courses tvMore becomes visible and the first 4 are shown. With 3 courses tvMore is hidden.
     * With 0 courses the whole rlLesson block is hidden.
     */
    private fun initList(imgs: ArrayList<BaseCourse>) {
        if(imgs.isEmpty()){
            var rlLesson=mainView!!.findViewById<RelativeLayout>(R.id.rlLesson)
            rlLesson.visibility = View.GONE
        }else if(imgs.size>5) {
            var tvMore=mainView!!.findViewById<TextView>(R.id.tvMore)
            tvMore.visibility = View.VISIBLE
        } else{
            var tvMore=mainView!!.findViewById<TextView>(R.id.tvMore)
            tvMore.visibility = View.GONE
        }
        val list= ArrayList<BaseCourse>()
        imgs.forEach {
            // return@forEach skips only the current element, so the loop still visits the rest but
            // adds nothing once four are held.
            if(list.size>=listSize) return@forEach
            list.add(it)
        }
        setAdapter(list)
    }

    private fun setAdapter(data: ArrayList<BaseCourse>) {
        // Each call creates a fresh adapter that replaces the previous one, together with its
        // click listener.
        val adapter=LessonNormalAdapter(data,mContext)
        var rvList=mainView!!.findViewById<RecyclerView>(R.id.rvList)
        rvList.adapter=adapter
        adapter.setOnItemClickListener(object:LessonNormalAdapter.OnLessonClickListener{
            override fun onItemClicked(i: Int, course: BaseCourse) {
                if (!checkLogin()) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(course))
                startActivity(LessonDetailActivity().javaClass, bundle)
            }
        })
    }

    private fun setBannerAdapter() {
        mainView!!.findViewById<ViewPager>(R.id.vp_recommended).adapter = MyPagerAdapter(bannerView)
    }

    private fun getData() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_ALL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only excellentCourseList is used from the parsed response. The !! throws if the
                // callback delivers a null response.
                val course=Gson().fromJson(resp!!.data,ResAllCourse().javaClass)
                initList(course.excellentCourseList)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        })
    }
    private fun getData(labelId:Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_ALL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Same endpoint as getData(), but with a token and a categoryId parameter, and the
                // result feeds the banner rather than the list directly.
                val course=GsonUtil.fromJson(resp!!.data,ResAllCourse().javaClass) as ResAllCourse
                initBanner(course.excellentCourseList)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("categoryId",15))
    }

    private fun getLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_SELECT_LABEL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only the first label's id is used to trigger the banner request.
                val list = GsonUtil.parseList(resp!!.data, Labels().javaClass)
                if (list != null) {
                    val labels = list[0]
                    if (labels != null) {
                        getData(labels.id)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    /**
     * Asks the server whether the user may open this course. The loading dialog stays up until
     * either callback runs.
     */
    private fun getCourseAuth(course: BaseCourse) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Dismissed before the data is inspected, so the dialog closes on both the allowed
                // and the denied path.
                dismissLoading()
                resp?.data?.let {
                    // String.toBoolean is true only for "true", ignoring case. Any other value
                    // shows the no-permission toast, and a null data field skips both branches.
                    if(it.toBoolean()) {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(course))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    }else{
                        ToastUtils.showFormattedToast("暂无该视频的学习权限")
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // The error toast is shown first and the dialog is then dismissed, so a failed
                // request also clears the loading state.
                dismissLoading()
            }
        }, getToken(), Param("courseId", course.id))
    }

}
