/*
 * Mutable response bean with defaulted fields plus an isSelected flag that starts false; as a
 * plain class, its instances compare by identity, not contents.
 */
package com.norroza.online.edu.api.bean.response.source_disk

class PublicSource {
    var id: Int = 0
    var author: String = ""
    var bookStatus: Int = 0
    var bookVersionId: Int = 0
    var downloads: Int = 0
    var frontCover: String = ""
    var great: Int = 0
    var name: String = ""
    var publisher: String = ""
    var updateDate: Long = 0
    var uploadUserName: String = ""

    /**
     * 是否被选中
     */
    var isSelected: Boolean = false
}
