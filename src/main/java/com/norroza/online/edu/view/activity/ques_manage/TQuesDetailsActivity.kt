/*
 * Shows one question record and its feedback entries, then marks the record as read. `init` reads
 * `hisId` from the extras, and `getHistory` fetches the record. On success it stores it in
 * `detail`, calls `initView` to build the entries and the user-info block, then calls `readQues`
 * to send the read update. The `detail` field is shared state: the view builder, the read request
 * and the commit button all use it, so each of them depends on a fetch having succeeded first. The
 * commit button passes the record to `FreeBackQuesActivity` as a `StuQuesSimple` JSON string.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesDetail
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesSimple
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.QuesFreeBackDetails
import com.norroza.online.edu.widget.QuesUserInfo
import kotlin.comparisons.compareValues
import kotlinx.android.synthetic.main.activity_ques_details.*
import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 问题记录详情
 */
class TQuesDetailsActivity : UIActivity() {
    /**
     * Used as the request tag, the loading key and the image dialog tag.
     */
    private val tag = this::class.java.name

    /**
     * The record id sent as "issueId". It is -1 until the extras are read, and becomes 0 when the
     * extras lack the key.
     */
    private var hisId = -1
    /**
     * Null until `getHistory` succeeds; filled from the response data.
     */
    private var detail: StuQuesDetail? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ques_details)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.freeBackDetail), this)
        // The fetch runs only when extras exist; without them no request is made and the content
        // stays empty.
        intent.extras?.let {
            hisId = it.getInt("hisId", 0)
            getHistory()
        }
        commit.setOnClickListener {
            val intent = Bundle()
            // Serialising the detail and parsing it as `StuQuesSimple` copies over the fields
            // whose JSON names match; the copy is then sent as a JSON string under "obj".
            val obj = GsonUtil.fromJson(GsonUtil.toJson(detail), StuQuesSimple::class.java) as StuQuesSimple
            intent.putString("obj", GsonUtil.toJson(obj))
            startActivity(FreeBackQuesActivity().javaClass, intent)
        }
    }

    private fun initView() {
        // Clearing first keeps a rebuild from stacking a second set of entries.
        llContent.removeAllViews()
        detail?.let { detail ->
            // counts down so each entry knows its position among the sorted items
            var size = detail.issueContentInfoDTOList.size
            // Entries are shown in descending id order, so ids 3, 7, 5 appear as 7, 5, 3 and
            // receive sizes 3, 2, 1.
            for (i in detail.issueContentInfoDTOList.sortedWith(IdDescendingComparator())) {
                val details = QuesFreeBackDetails(this)
                // Index info is set only when there is more than one entry.
                if (detail.issueContentInfoDTOList.size > 1) {
                    details.setIndexInfo(0)
                }
                details.initContent(detail, i, size)
                details.setOnImgClick(object : QuesFreeBackDetails.ImgClickListener {
                    override fun onImgClick(arr: ArrayList<String>, pos: Int) {
                        showImgDialog(arr, pos)
                    }
                })
                llContent.addView(details)
                size--
            }
            // After the entries comes a centred divider label, followed by the user-info block.
            val title = TextView(this)
            title.text = java.lang.String.format("---------------------------%s----------------------------", "投诉人信息")
            title.setPadding(20, 20, 20, 20)
            title.textSize = 10f
            title.gravity = Gravity.CENTER
            title.setTextColor(resources.getColor(R.color.base_text_color3))
            llContent.addView(title)
            val qui = QuesUserInfo(this)
            qui.initContent(detail, AppConfig.typeOne)
            llContent.addView(qui)
            // Only `isSolve` equal to 0 shows the button with the R.string.立即反馈 label; any other
            // value hides it.
            if (detail.isSolve == 0) {
                commit.txtRes(R.string.立即反馈)
                commit.visibility = View.VISIBLE
            } else {
                commit.visibility = View.GONE
            }
        }
    }

    private fun getHistory() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QUES_DETAILS_NEW, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The `detail` field must be set before `initView` and `readQues` run, because
                    // both read it.
                    detail = GsonUtil.fromJson(resp?.data, StuQuesDetail::class.java) as StuQuesDetail
                    initView()
                    readQues()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("issueId", hisId))
    }

    private fun readQues() {
        // Sends a PUT with the record's id; a failure only shows a toast and ends loading.
        OkHttpUtil.getInstance().requestPut(
            Api().T_READ_QUES, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("id", detail!!.id))
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // Opens the image viewer on the given list, starting at index `pos`.
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    /**
     * Passing `o2` before `o1` inverts `compareValues`, which turns ascending order into
     * descending order by id. The casts mean the comparator can only be used with
     * `IssueContentInfoDTOListBean` items.
     */
    private class IdDescendingComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o2 as StuQuesDetail.IssueContentInfoDTOListBean).id,
                (o1 as StuQuesDetail.IssueContentInfoDTOListBean).id
            )
        }
    }
}
