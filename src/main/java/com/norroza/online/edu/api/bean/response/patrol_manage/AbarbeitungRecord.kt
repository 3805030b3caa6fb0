/*
 * Bundles a paged list of AbarbeitungObj items with two integer counts, complete and not.
 */
package com.norroza.online.edu.api.bean.response.patrol_manage

import com.norroza.online.edu.base.BaseResList

data class AbarbeitungRecord(
    val complete: Int,
    val list: BaseResList<AbarbeitungObj>,
    val not: Int
)
