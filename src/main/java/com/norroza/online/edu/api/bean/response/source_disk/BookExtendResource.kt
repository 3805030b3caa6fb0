package com.norroza.online.edu.api.bean.response.source_disk

//图书扩展资源
data class BookExtendResource(
        var bookVersionId: Int = 0,
        var fileName: String = "",
        var fileSize: String = "",
        var fileSuffix: String = "",
        var fileUrl: String = "",
        var id: Int = 0,
        var type: Int = 0,
        var isSelected: Boolean = false
)
