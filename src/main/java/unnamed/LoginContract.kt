package unnamed

import com.norroza.online.edu.base.IBaseView
import com.norroza.online.edu.presenter.LoginPresenter

interface LoginContract {
    interface LoginPresenterContract : Subscribable

    /**
     * This is the only view callback, and the view is typed to the concrete LoginPresenter.
     */
    interface LoginView : IBaseView<LoginPresenter> {
        fun toHome()
    }
}
