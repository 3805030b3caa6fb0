package com.norroza.online.edu.http

import com.norroza.online.edu.api.bean.response.UserBean

class HttpServiceAPI {
    /**
     * Ignores user and always returns a fresh default UserBean.
     */
    fun login(user: UserBean): UserBean {
        return UserBean()
    }
}
