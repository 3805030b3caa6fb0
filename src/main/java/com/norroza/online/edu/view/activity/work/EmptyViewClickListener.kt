/*
 * A shared click listener that does nothing when a view is clicked.
 */
package com.norroza.online.edu.view.activity.work

import android.view.View

object EmptyViewClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }

}
