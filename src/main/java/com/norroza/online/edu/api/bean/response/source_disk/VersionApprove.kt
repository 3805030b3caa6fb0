/*
 * Holds one approval record keyed by bookVersionId; commitTime and examineTime are Long values
 * defaulting to 0L.
 */
package com.norroza.online.edu.api.bean.response.source_disk

data class VersionApprove(
    var bookVersionId: Int = 0,
    var commitTime: Long = 0L,
    var examineTime: Long = 0L,
    var rejectReason: String = "",
    var result: Int = 0,
    var updateSuggestion: String = ""
)
