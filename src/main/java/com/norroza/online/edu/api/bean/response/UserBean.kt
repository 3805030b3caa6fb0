/*
 * Holds a user name and password, both defaulting to empty strings when omitted.
 */
package com.norroza.online.edu.api.bean.response

data class UserBean(
    var userName: String = "",
    var password: String = ""
) {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    var countryType: String = ""
}
