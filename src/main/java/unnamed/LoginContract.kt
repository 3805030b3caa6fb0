/*
 * Contracts for login: the presenter fetches user info, saves and reads a UserBean through a
 * Context and logs in, while the view's only action is toHome.
 */
package unnamed

import com.norroza.online.edu.api.bean.response.UserBean
import android.content.Context
import com.norroza.online.edu.base.IBaseView
import com.norroza.online.edu.presenter.LoginPresenter

interface LoginContract {
    interface LoginPresenterContract : Subscribable {
        fun getUserInfo()
        fun Destroy()
        fun start()
        fun saveLocalUser(context: Context, user: UserBean)
        fun getLocalUser(context: Context): UserBean
        fun showToast(msg: String)
        fun loginForMM()
    }
    interface LoginView : IBaseView<LoginPresenter> {
        fun toHome()
    }
}
