/*
 * Supplies a campus-filter click listener whose onItemClicked ignores the tapped position and
 * campus, so clicks trigger nothing here.
 */
package com.norroza.online.edu.view.activity.images_manage

import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.CampusFilterAdapter

class CampusFilterClickListener : CampusFilterAdapter.OnCampusFilterClickListener {
    override fun onItemClicked(pos: Int, data: SchoolCampus) {
        // no-op
    }
}
