/*
 * Contracts for the home screen: the presenter fetches banners, notices and courses and acts on a
 * Banner, and the view shows banners and a badge count and navigates.
 */
package unnamed

import com.norroza.online.edu.api.bean.response.Banner
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.base.IBaseView
import com.norroza.online.edu.presenter.HomePresenter

interface HomeContract {
    interface HomePresenterContract : Subscribable {
        fun start()
        fun getBannerData()
        fun showToast(msg: String)
        fun toActivity(banner: Banner)
        fun getCourse(banner: Banner)
        fun getNotice()
    }
    /**
     * Typed to the concrete HomePresenter, not to the presenter contract.
     */
    interface HomeView : IBaseView<HomePresenter> {

        fun checkLoginUser(): Boolean

        fun initBanner(imgs: ArrayList<Banner>)

        fun toWeb(url: String)

        fun toCollect(banner: Banner)

        fun setRedPoint(num: String?)

        fun toCourse(course: BaseCourse)

    }
}
