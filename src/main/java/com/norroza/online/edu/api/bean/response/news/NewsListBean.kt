/*
 * Holds a page of news items as a total count plus a list of entries, each carrying ids, publish
 * and update timestamps, engagement counters and text fields.
 */
package com.norroza.online.edu.api.bean.response.news

import java.util.ArrayList

class NewsListBean {
    var total: Int = 0
    var list: ArrayList<NewsDetails> = arrayListOf()

    class NewsDetails {
        // Each Boolean flag here, collecting and praise, has a matching count field beside it.
        var collecting: Boolean = false
        var collectingCount: Int = 0
        var commentCount: Int = 0
        var contextUpdateTime: Long = 0L
        var createTime: Long = 0L
        var firstPublishTime: Long = 0L
        var informationId: Long = 0L
        var isTop:Int =0
        var praise: Boolean = false
        var praiseCount: Int = 0
        var publishInformationId: Long = 0
        var readingCount: Int = 0
        var shareCount: Int = 0
        var universityId: Long = 0
        var updatePublishTime: Long = 0
        var covers: String = ""
        var mainCover: String = ""
        var signature: String = ""
        var title: String = ""
        var content:String=""
    }
}
