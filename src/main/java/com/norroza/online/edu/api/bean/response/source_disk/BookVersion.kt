/*
 * Mutable data holder for one book version; every field has a default, so it can be built without
 * arguments.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class BookVersion(
        var bookId: Int = 0,
        var createTime: Long = 0,
        var downloads: Int = 0,
        var id: Int = 0,
        var shelfStatus: Int = 0,
        var great: Int = 0,
        var source: Int = 0,
        var overt: Int = 0,
        var uploadUserName: String=""
)
