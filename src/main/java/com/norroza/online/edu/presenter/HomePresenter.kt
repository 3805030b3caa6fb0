/*
 * Drives the home screen by fetching data over asynchronous GET requests and pushing the parsed
 * results into the view. Building the presenter registers it with the view and then starts the
 * banner fetch and the red-point fetch. Each request carries the class name as a tag and the
 * application token. A tapped banner is routed by its appType to a web page, a collect screen, or
 * a course lookup that first needs a logged-in user. Failures are shown as formatted toasts,
 * except for the red-point request, whose failures are dropped.
 */
package com.norroza.online.edu.presenter

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Banner
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import unnamed.HomeContract.HomePresenterContract
import unnamed.HomeContract.HomeView
import unnamed.ToastUtils

class HomePresenter(var homeView: HomeView) : HomePresenterContract {

    private val TAG = javaClass.name

    /**
     * The view receives this presenter before start() sends any request.
     */
    init {
        homeView.setPresenter(this)
        start()
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

    override fun start() {
        getBannerData()
        getRedPoint()
    }

    override fun getBannerData() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BANNER, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The data payload is parsed as a list of Banner; the new Banner instance
                        // is used only to supply its class.
                        var banner = GsonUtil.parseList(resp?.data, Banner().javaClass)
                        homeView.initBanner(banner)
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token, Param("type", "1"))
    }

    override fun showToast(msg: String) {
        homeView.showToast(msg)
    }

    fun getRedPoint() {
        // Only ask for the red point when a real token is present
        if (MyApplication.getInstance()?.token != null && MyApplication.getInstance()?.token?.length!! > 4) {
            // The token must be non-null and longer than 4 characters, so a 4-character token
            // skips the request and the view's red point is not updated.
            OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RED_POINT, TAG,
                    object : NetCallBack {
                        override fun OnSuccess(resp: BaseResp?) {
                            homeView.setRedPoint(resp?.data)
                        }

                        override fun OnFailed(res: String?, code: Int) {
                        }
                    }, MyApplication.getInstance()?.token)
        }
    }

    override fun toActivity(banner: Banner) {
        // appType 3 fetches the course only after the view confirms a logged-in user; any value
        // other than 2, 3 or 4 does nothing.
        when (banner.appType) {
            3 -> if (homeView.checkLoginUser()) getCourse(banner)
            2 -> homeView.toWeb(banner.appAddress)
            4 -> homeView.toCollect(banner)
        }
    }

    /**
     * The banner's appAddress is sent as the courseId parameter, so for type-3 banners that field
     * holds the course id; the decoded BaseCourse goes to the view's toCourse.
     */
    override fun getCourse(banner: Banner) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        var course = GsonUtil.fromJson(resp?.data, BaseCourse().javaClass) as BaseCourse
                        homeView.toCourse(course)
                    }

                    override fun OnFailed(res: String?, code: Int) {
                        ToastUtils.showFormattedToast(res)
                    }
                }, MyApplication.getInstance()?.token, Param("courseId", banner.appAddress))
    }

    override fun getNotice() {

    }
}
