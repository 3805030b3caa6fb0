/*
 * Holds a page of news comments as a total count plus a list of comment entries.
 */
package com.norroza.online.edu.api.bean.response.news

import java.util.ArrayList

class NewsCommentList {
    var total: Int = 0
    var list: ArrayList<NewsComments> = arrayListOf()

    class NewsComments {
        var commentId: Long = 0
        var parentId: Long = 0
        var universityId: Long = 0
        var avatar: String = ""
        // Nested replies use the same type, so comments can form a tree.
        var childDTO=ArrayList<NewsComments>()
        var name: String = ""
        var nikeName: String = ""
        var type: Int = 3
        var content: String = ""
        var createTime: Long = 0
    }
}
