/*
 * Opens a drop-down of attendance types under the title bar, with the type currently shown in
 * tvType passed in trimmed. The chosen type is written back into tvType.
 */
package com.norroza.online.edu.view.activity.attendance

import android.view.View
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.widget.CustomTitleBar

class TypeClickListener(private val activity: ApplyAttendanceActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val type = activity.findViewById<TextView>(R.id.tvType).text.toString()
        PopWindowUtil.getAttendanceType(activity, type.trim(), object : PopWindowUtil.StringResultListener {
            // tvType is looked up again here rather than captured, so the result goes to the view
            // the activity holds when the choice is made.
            override fun onResult(content: String) {
                activity.findViewById<TextView>(R.id.tvType).text = content
            }
        }).showAsDropDown(activity.findViewById<CustomTitleBar>(R.id.cvTitle))
    }
}
