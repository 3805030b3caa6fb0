/*
 * Shows two tappable attendance entries, and each opens ApplyAttendanceActivity with a "type"
 * string taken from a different string resource under the same request code. When that activity
 * returns RESULT_OK for this request, the fragment passes AppConfig.actionJump and its context to
 * DeviceUtils.sendBroadcastAction.
 */
package com.norroza.online.edu.view.fragment.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.norroza.online.edu.R
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.ApplyAttendanceActivity

import unnamed.AppConfig
import unnamed.DeviceUtils

class AttendanceFragment : UIFragment() {
    private var mainView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // init must run after this assignment because it looks up att1 and att2 through mainView.
        mainView = inflater.inflate(R.layout.fragment_attendance, container, false)
        init()
        return mainView
    }

    /**
     * Both entries share this request code, so onActivityResult reacts the same way whichever
     * entry was used.
     */
    private val REQ_APPLY = 0x111

    private fun init() {
        mainView!!.findViewById<LinearLayout>(R.id.att1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("type", getString(R.string.attendance1))
                startActivityForResult(ApplyAttendanceActivity().javaClass, bundle, REQ_APPLY)
            }

        })
        mainView!!.findViewById<LinearLayout>(R.id.att2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val bundle = Bundle()
                bundle.putString("type", getString(R.string.attendance2))
                startActivityForResult(ApplyAttendanceActivity().javaClass, bundle, REQ_APPLY)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both checks are needed: a cancelled apply, or a result for any other request code, sends
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_APPLY) {
            DeviceUtils.sendBroadcastAction(AppConfig.actionJump, mContext)
        }
    }
}
