/*
 * Shows extra profile details for the user returned by the user-info request. On creation the
 * activity sets its layout and status bar, gives the title bar a back action, then starts an
 * asynchronous GET sent with the stored token. On success the response data is parsed into
 * UserAllInfo and handed to showInfo. showInfo reveals and fills rows according to the user's
 * type, so the layout must start with those rows hidden. On failure nothing changes on screen.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.keyValue

class MoreInfoActivity : UIActivity() {
    /**
     * The class name is passed to OkHttpUtil as this request's tag.
     */
    private val TAG = this::class.java.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_info)
        setStatusBar(false, true)
        // Runs after setContentView, because the view lookups in init and showInfo need the
        // inflated layout.
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.更多资料), this)
        getUserInfo()
    }

    /**
     * Picks rows by type: 1 shows four college rows, 2 shows five college rows plus three editable
     * fields, and 3 shows only the editable fields. Any other type shows nothing. Only the first
     * entry of userCollegeInfoDTO is used.
     */
    private fun showInfo(user: UserAllInfo) {
        when (user.userBaseDetailInfoDTO.type) {
            //教师
            1 -> {
                findViewById<RelativeLayout>(R.id.rlText1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex3).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex4).visibility = View.VISIBLE
                // With an empty college list the rows are still made visible but keep their layout
                // text.
                if (user.userCollegeInfoDTO.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvText1).keyValue(R.string.school, user.userCollegeInfoDTO.first().schoolName)
                    findViewById<TextView>(R.id.tvTex2).keyValue(R.string.yuanxi, user.userCollegeInfoDTO.first().departmentName)
                    findViewById<TextView>(R.id.tvTex3).keyValue(R.string.major, user.userCollegeInfoDTO.first().majorName)
                    // For type 1 the fourth row shows number under the 工号 label, while type 2
                    // shows className there and moves number to a fifth row.
                    findViewById<TextView>(R.id.tvTex4).keyValue(R.string.工号, user.userCollegeInfoDTO.first().number)
                }
            }
            //学生
            2 -> {
                findViewById<RelativeLayout>(R.id.rlText1).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex3).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rlTex4).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llTex5).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llADDR).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llWB).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llMM).visibility = View.VISIBLE
                if (user.userCollegeInfoDTO.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvText1).keyValue(R.string.school, user.userCollegeInfoDTO.first().schoolName)
                    findViewById<TextView>(R.id.tvTex2).keyValue(R.string.yuanxi, user.userCollegeInfoDTO.first().departmentName)
                    findViewById<TextView>(R.id.tvTex3).keyValue(R.string.major, user.userCollegeInfoDTO.first().majorName)
                    findViewById<TextView>(R.id.tvTex4).keyValue(R.string.Class, user.userCollegeInfoDTO.first().className)
                    findViewById<TextView>(R.id.tvTex5).keyValue(R.string.stuNum, user.userCollegeInfoDTO.first().number)
                }
                // Address, microBlog and webchat go into EditTexts as strings, so the user can
                // edit them on this screen.
                findViewById<EditText>(R.id.edtADDR).setText(user.userBaseDetailInfoDTO.address.toString())
                findViewById<EditText>(R.id.edtWB).setText(user.userBaseDetailInfoDTO.microBlog.toString())
                findViewById<EditText>(R.id.edtMM).setText(user.userBaseDetailInfoDTO.webchat.toString())
            }
            // Type 3 has no college rows, so only the three editable fields are revealed and
            // filled.
            3 -> {
            findViewById<LinearLayout>(R.id.llADDR).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llWB).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMM).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edtADDR).setText(user.userBaseDetailInfoDTO.address.toString())
            findViewById<EditText>(R.id.edtWB).setText(user.userBaseDetailInfoDTO.microBlog.toString())
            findViewById<EditText>(R.id.edtMM).setText(user.userBaseDetailInfoDTO.webchat.toString())
        }
        }
    }

    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Parses the response's data field with GsonUtil into UserAllInfo, taking the
                // target class from a new instance.
                val user = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                showInfo(user)
            }

            // Failures are ignored, so the screen keeps its initial layout with all type-dependent
            // rows hidden.
            override fun OnFailed(e: String?, code: Int) {
            }

        }, getToken())
    }
}
