/*
 * Registration contracts: the presenter has only Destroy and showToast, and the view handles a
 * role message, an SMS-sent notice, data setup and going back.
 */
package unnamed

import com.norroza.online.edu.base.IBaseView
import com.norroza.online.edu.presenter.RegPresenter

interface RegContract {
    interface RegPresenterContract : Subscribable {
        fun Destroy()
        fun showToast(msg: String)
    }
    interface RegView : IBaseView<RegPresenter> {
        fun showRoleMsg()

        fun sendedSMS()

        fun toSetData()

        fun toBack()
    }
}
