package com.norroza.online.edu.http

import com.norroza.online.edu.api.bean.response.UserBean

class HttpServiceAPI {
    /**
     * Ignores parm and always returns a fresh default UserBean.
     */
    fun login(parm: UserBean): UserBean {
        return UserBean()
    }
}
