/*
 * Contracts for a course-list screen: the presenter switches between hot, label and sort listings
 * and is torn down with Destroy, while the view shows labels, sets or refreshes the course list
 * and controls refresh and load-more.
 */
package unnamed

import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.Labels
import com.norroza.online.edu.base.IBaseView
import com.norroza.online.edu.presenter.LessonListPresenter

interface LessonListContract {
    interface LessonListPresenterContract : Subscribable {
        fun showToast(msg: String)
        fun Destroy()
        fun setHotType()
        fun setLabelType()
        fun setSortType()
    }
    interface LessonListView : IBaseView<LessonListPresenter> {

        fun stopRefreshLoadMore()

        fun setLoadMoreEnable(total: Int)

        fun setListAdapter(data: ArrayList<BaseCourse>)

        fun notifyList(data: ArrayList<BaseCourse>)

        fun setLabel(data: ArrayList<Labels>)

    }
}
