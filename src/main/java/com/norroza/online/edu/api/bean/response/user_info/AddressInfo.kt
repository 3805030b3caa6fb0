/*
 * Mutable address record; each field defaults to zero or empty, never null.
 */
package com.norroza.online.edu.api.bean.response.user_info

class AddressInfo {
    var id = 0
    var connectionName = ""
    var connectionCall = ""

    var addressDetail = ""
    var addressType = ""
    var status = 0
    var postcode = ""
}
