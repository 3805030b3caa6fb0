/*
 * Groups two BookChapterResource lists with a type and selection flag; only the first list may be
 * null.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class PointSource(var bookChapterResourceList: ArrayList<BookChapterResource>? = ArrayList(), var bookExtendResourceList: ArrayList<BookChapterResource> = ArrayList(), var type:Int=0 , var isSelected: Boolean = false)
