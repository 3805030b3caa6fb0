/*
 * Loads paged course lists, search results and category labels for a lesson-list view. Each list
 * fetch builds query parameters from a ReqLessonList and sends an asynchronous GET with the
 * application token. Its callback either replaces the list or appends to it, depending on the page
 * number, then updates the load-more state from the total and stops the refresh indicator. The
 * label fetches pass the parsed Labels list straight to the view. The constructor only registers
 * the presenter with the view, so nothing loads until a caller invokes one of the fetch methods.
 */
package com.norroza.online.edu.presenter

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.ReqLessonList
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.api.bean.response.ResCourseList
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import unnamed.LessonListContract.LessonListPresenterContract
import unnamed.LessonListContract.LessonListView
import unnamed.ToastUtils

class LessonListPresenter(var lessonListView: LessonListView) : LessonListPresenterContract {


    private val TAG = javaClass.name

    init {
        lessonListView.setPresenter(this)
    }

    override fun showToast(msg: String) {
        lessonListView.showToast(msg)
    }

    /**
     * Fetches one page of the general course list with name, categoryId, orderType, pageSize,
     * pageNum, a fixed flag of true and an optional key taken from type.
     */
    fun getData(reqLessonList: ReqLessonList) {
        val params = ArrayList<Param>()
        params.add(Param("name", reqLessonList.name))
        params.add(Param("categoryId", reqLessonList.categoryId))
        params.add(Param("orderType", reqLessonList.orderType))
        params.add(Param("pageSize", reqLessonList.pageSize))
        params.add(Param("pageNum", reqLessonList.pageNum))
        params.add(Param("flag", "true"))
        if (!reqLessonList.type.isNullOrEmpty()) {
            // The type string itself becomes the parameter name, with value 1: a type of "abc"
            // sends abc=1, while a null or empty type adds nothing.
            params.add(Param(reqLessonList.type, "1"))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_LIST, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The payload is decoded as a ResCourseList, which supplies both the page
                        // items and the total used below.
                        var res = GsonUtil.fromJson(resp!!.data, ResCourseList().javaClass) as ResCourseList
                        // A pageNum of 1 or lower replaces the adapter contents, and a pageNum of
                        // 2 or more appends through notifyList, so callers must count pages from
                        // 1.
                        if (reqLessonList.pageNum > 1) {
                            lessonListView.notifyList(res.list)
                        } else {
                            lessonListView.setListAdapter(res.list)
                        }
                        // The total lets the view decide whether more pages remain. The refresh
                        // indicator is stopped on both the success path and the failure path.
                        lessonListView.setLoadMoreEnable(res.total)
                        lessonListView.stopRefreshLoadMore()

                    }

                    override fun OnFailed(res: String?, code: Int) {
                        lessonListView.stopRefreshLoadMore()
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token, params)
    }

    /**
     * Same paging flow as getData, but against GET_GREATE_COURSE_LIST, and the payload is parsed
     * with parseResList into a result whose list holds BaseCourse items.
     */
    fun getGreatLesson(reqLessonList: ReqLessonList) {
        val params = ArrayList<Param>()
        params.add(Param("name", reqLessonList.name))
        params.add(Param("categoryId", reqLessonList.categoryId))
        params.add(Param("orderType", reqLessonList.orderType))
        params.add(Param("pageSize", reqLessonList.pageSize))
        params.add(Param("pageNum", reqLessonList.pageNum))
        params.add(Param("flag", "true"))
        if (!reqLessonList.type.isNullOrEmpty()) {
            params.add(Param(reqLessonList.type, "1"))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_GREATE_COURSE_LIST, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        var res = GsonUtil.parseResList(resp?.data, BaseCourse().javaClass)
                        if (reqLessonList.pageNum > 1) {
                            lessonListView.notifyList(res.list)
                        } else {
                            lessonListView.setListAdapter(res.list)
                        }
                        lessonListView.setLoadMoreEnable(res.total)
                        lessonListView.stopRefreshLoadMore()
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        lessonListView.stopRefreshLoadMore()
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token, params)
    }

    /**
     * Search variant of getData in which categoryId is sent only when type is non-empty, so a
     * search with no type ignores the request's category.
     */
    fun searchData(reqLessonList: ReqLessonList) {
        val params = ArrayList<Param>()
        params.add(Param("name", reqLessonList.name))
        if (!reqLessonList.type.isNullOrEmpty()) {
            params.add(Param("categoryId", reqLessonList.categoryId))
        }
        params.add(Param("orderType", reqLessonList.orderType))
        params.add(Param("pageSize", reqLessonList.pageSize))
        params.add(Param("pageNum", reqLessonList.pageNum))
        params.add(Param("flag", "true"))
        if (!reqLessonList.type.isNullOrEmpty()) {
            params.add(Param(reqLessonList.type, "1"))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SEARCH_COURSE, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        var res = GsonUtil.fromJson(resp!!.data, ResCourseList().javaClass) as ResCourseList
                        if (reqLessonList.pageNum > 1) {
                            lessonListView.notifyList(res.list)
                        } else {
                            lessonListView.setListAdapter(res.list)
                        }
                        lessonListView.setLoadMoreEnable(res.total)
                        lessonListView.stopRefreshLoadMore()
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        // Unlike the list fetches, the toast is shown before the indicator stops;
                        // either order leaves the view idle.
                        ToastUtils.showFormattedToast(res)
                        lessonListView.stopRefreshLoadMore()
                    }
                }, MyApplication.getInstance()?.token, params)
    }

    /**
     * Loads every category from GET_ALL_CATEGORY and passes the parsed Labels list to the view's
     * setLabel.
     */
    fun getLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ALL_CATEGORY, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        lessonListView.setLabel(GsonUtil.parseList(resp!!.data, Labels().javaClass))
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token)
    }

    /**
     * Same as getLabel but against GET_GREAT_CATEGORY, so whichever label request returns last
     * decides what setLabel shows.
     */
    fun getGreatLabel() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_GREAT_CATEGORY, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        lessonListView.setLabel(GsonUtil.parseList(resp!!.data, Labels().javaClass))
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token)
    }

    /**
     * Sends the course id to GET_COURSE_AUTH and uses CourseAuthCallBack, which reacts only to
     * failures, by showing a toast.
     */
    private fun getCourseAuth(courseId: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG,
                CourseAuthCallBack(), MyApplication.getInstance()?.token, Param("courseId", courseId))
    }


    override fun Destroy() {

    }

    /**
     * These contract methods have empty bodies, so calling them has no effect here; the order and
     * filters come only from the ReqLessonList passed to the fetch methods.
     */
    override fun setHotType() {}

    override fun setLabelType() {}

    override fun setSortType() {}

    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

}
