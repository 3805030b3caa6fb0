package com.norroza.online.edu.api.bean.response.source_disk

//章节资源
data class BookChapterResource(
        var bookCatalogueId: Int = 0,
        var bookVersionId: Int = 0,
        var fileName: String = "",
        var fileSize: String = "",
        var fileSuffix: String = "",
        var fileUrl: String = "",
        var id: Int = 0,
        var type: Int = 0,
        var isSelected: Boolean = false
)
