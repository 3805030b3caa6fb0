/*
 * Pairs a total note count with one page of per-book note summaries.
 */
package com.norroza.online.edu.api.bean.response.online_library

import com.norroza.online.edu.base.BaseSimpleList

data class BookNoteList(val noteCount: Int, val pageInfo: BaseSimpleList<BookNotes>)
