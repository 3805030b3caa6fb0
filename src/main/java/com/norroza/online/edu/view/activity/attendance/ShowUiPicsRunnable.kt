/*
 * When run, passes its list of picture paths to the activity's addPic.
 */
package com.norroza.online.edu.view.activity.attendance

class ShowUiPicsRunnable(private val pics: List<String>, private val activity: ApplyAttendanceActivity) : Runnable {

    override fun run() {
        activity.addPic(pics)
    }
}
