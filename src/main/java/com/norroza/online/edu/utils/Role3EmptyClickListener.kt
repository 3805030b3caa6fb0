/*
 * Singleton click handler that does nothing, so one instance can be shared by every view whose
 * clicks should be swallowed.
 */
package com.norroza.online.edu.utils

import android.view.View

object Role3EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
