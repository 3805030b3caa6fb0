/*
 * Shows one patrol record for review and, while it is still pending, lets the reviewer pass or
 * reject it. init reads the record type, the caller's list query and the chosen record from the
 * intent extras, sets the title by examineState and calls getDetails. getDetails posts that query
 * and keeps the first item of the returned page in details. showDetails fills the views from
 * details and calls setEditable to switch between an editable form and a read-only summary.
 * checkInput builds the approval JSON from details and the radio group and passes it to
 * approvePatrol, which then loads the next record when hasNext is set or closes the screen with a
 * result.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.patrol.ReqApprovePatrol
import com.norroza.online.edu.api.bean.response.patrol_manage.PatrolApprove
import com.norroza.online.edu.api.bean.response.patrol_manage.PatrolApproveDetails
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import unnamed.DateUtils
import unnamed.ToastUtils

import org.json.JSONObject

/**
 *@Description:巡查记录审核
 **/
class SchoolPatrolApproveActivity : UIActivity() {

    /**
     * The record on screen, replaced on each successful getDetails; showDetails reads it, and
     * checkInput dereferences it with !!, so submitting needs a loaded record.
     */
    private var details: PatrolApproveDetails? = null
    /**
     * Copied from the page's isHasNextPage on every load; after a review it decides between
     * loading the next record and closing the screen.
     */
    internal var hasNext = false
    private var obj: PatrolApprove? = null
    /**
     * The caller's list query; init clears pageSize and sets pageNum to the passed index, and
     * getDetails resends this same object each time it runs.
     */
    private var req: ReqApprovePatrol? = null
    /**
     * Chooses which name field and label showDetails displays, and is sent as "type" with the
     * approval.
     */
    private var type = 0//0:宿舍 1:教室 2:公区
    /**
     * Image paths shared by reference with the current ImgAdapter, so clearing or refilling it
     * only shows after a notify call.
     */
    private val pic = ArrayList<String>()

    /**
     * setImgAdapter replaces this with a new ImgAdapter over the same pic list; showDetails and
     * showImgDialog notify whichever instance is current.
     */
    private var adapter = ImgAdapter(pic, this@SchoolPatrolApproveActivity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_patrol_approve)
        init()
    }

    private fun init() {
        // All parsing and the first load happen only when extras exist and "obj" is non-empty;
        // otherwise the listeners below are still attached but no data is ever loaded.
        intent?.let {
            val param = it.extras
            param?.let {
                type = it.getInt("type", 0)
                val str = it.getString("obj", "")
                if (!str.isNullOrEmpty()) {
                    it.getInt("schoolId")
                    // The "req" extra is expected to hold the list query JSON, and the cast
                    // assumes GsonUtil returns a ReqApprovePatrol.
                    req = GsonUtil.fromJson(it.getString("req", ""), ReqApprovePatrol::class.java) as ReqApprovePatrol
                    req!!.pageSize = null
                    // The passed index becomes the page number, so getDetails fetches the page
                    // whose first item is the selected record.
                    req!!.pageNum = it.getInt("index")
                    obj = GsonUtil.fromJson(it.getString("obj", ""), PatrolApprove::class.java) as PatrolApprove
                    // Any non-zero examineState means the record was already reviewed and gets the
                    // details title; 0 gets the title for filling in a review.
                    if (obj!!.examineState != 0) {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                            getString(R.string.审核详情),
                            this@SchoolPatrolApproveActivity
                        )
                    } else {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(
                            getString(R.string.填写审核内容),
                            this@SchoolPatrolApproveActivity
                        )
                    }
                    getDetails()
                }
            }
        }
        // Record pictures are laid out three per row.
        findViewById<RecyclerView>(R.id.rvList).layoutManager =
            GridLayoutManager(this@SchoolPatrolApproveActivity, 3)

        //点击提交
        findViewById<Button>(R.id.btnCommit).setOnClickListener(object : CustomClickListener() {
            // Submitting goes through checkInput, which validates the form before any request is
            // sent.
            override fun onNoDoubleClick(v: View) {
                checkInput()
            }
        })
        //切换审核结果
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, id ->
            findViewById<Button>(R.id.btnCommit).isEnabled = true
            findViewById<RelativeLayout>(R.id.rlReason).visibility =
                if (id == findViewById<RadioButton>(R.id.rdNo).id) View.VISIBLE else View.GONE
            // Picking reject empties the reason box, which showDetails filled with the stored
            // reason, and scrolls far down; NestedScrollView clamps the offset to its bottom.
            if (id == findViewById<RadioButton>(R.id.rdNo).id) {
                findViewById<EditText>(R.id.edvContent).setText("")
                findViewById<NestedScrollView>(R.id.svScroll).scrollTo(0, 10000)
            }
        }
    }

    /**
     * 显示详情
     */
    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        // Indexed by isQualified, so 0 shows the unqualified text and 1 the qualified text; the
        // code expects only those two values.
        val tabStr = arrayOf(getString(R.string.不合格), getString(R.string.合格))
        details?.let { d ->
            pic.clear()
            adapter.notifyDataSetChanged()
            findViewById<RadioButton>(R.id.rdNo).isChecked = false
            findViewById<RadioButton>(R.id.rdYes).isChecked = false
            findViewById<Button>(R.id.btnCommit).isEnabled = false
            findViewById<RelativeLayout>(R.id.rlReason).visibility = View.GONE
            // Status icon by review state: 1 and 2 have their own drawables, and every other
            // value, 0 included, uses the third; for 0 setEditable hides the icon anyway.
            when (d.examineState) {
                1 -> {
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.patrol_approve_status1)
                }

                2 -> {
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.patrol_approve_status2)
                }

                else -> {
                    findViewById<ImageView>(R.id.ivStatus).setImageResource(R.drawable.patrol_approve_status3)
                }
            }
            //设置是否显示
            if (d.examineState == 0) setEditable(true) else setEditable(false)
            // An empty counselor name is replaced by a fixed placeholder text.
            findViewById<TextView>(R.id.tvTeach).text =
                if (d.dutyUserName.isNullOrEmpty()) "暂无辅导员" else d.dutyUserName
            //设置具体位置
            findViewById<TextView>(R.id.tvAddress).text = when (type) {
                // Each branch writes the matching name into edvAddress and returns the label for
                // tvAddress; for example type 1 puts classroomName in edvAddress and the classroom
                // label in tvAddress.
                0 -> {
                    findViewById<TextView>(R.id.edvAddress).text =
                        if (d.dormitoryName.isNullOrEmpty()) "" else d.dormitoryName
                    getString(R.string.dormitory)
                }

                1 -> {
                    findViewById<TextView>(R.id.edvAddress).text =
                        if (d.classroomName.isNullOrEmpty()) "" else d.classroomName
                    getString(R.string.教室)
                }

                else -> {
                    findViewById<TextView>(R.id.edvAddress).text =
                        if (d.areaName.isNullOrEmpty()) "" else d.areaName
                    getString(R.string.公区)
                }
            }
            findViewById<TextView>(R.id.tvSchool).text = d.universityName
            // The campus row is made visible only when campusId is above 0.
            if (d.campusId > 0) {
                findViewById<LinearLayout>(R.id.rlCampus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCampus).text = d.campusName
            }
            findViewById<TextView>(R.id.tvResult).text = tabStr[d.isQualified]
            // Pictures arrive as one semicolon-separated string, so "a.jpg;b.jpg" adds two
            // entries; when it is empty or null the grid keeps the cleared list.
            if (!d.pictures.isNullOrEmpty()) {
                d.pictures!!.split(";").forEach { p -> pic.add(p) }
                setImgAdapter()
            }
            findViewById<TextView>(R.id.tvTime).text = DateUtils.formatDay(d.patrolDate)
            findViewById<TextView>(R.id.tvPatrol).text = d.createUserName
            findViewById<TextView>(R.id.tvCommitTime).text = DateUtils.formatDay(d.createTime)
            // The stored reason fills the reason box; for a pending record, choosing reject clears
            // it again.
            findViewById<EditText>(R.id.edvContent).setText(d.reason)
            // The summary shows only for reviewed records: state 1 lists pass and review time, and
            // any other positive state lists rejection, reason and review time.
            if (d.examineState > 0) {
                findViewById<TextView>(R.id.tvApprove).visibility = View.VISIBLE
                if (d.examineState == 1) {
                    findViewById<TextView>(R.id.tvApprove).text =
                        "审核状态          ${
                            getString(R.string.through)
                        }\n审核时间         ${DateUtils.formatDay(d.examineTime)}"
                } else {
                    findViewById<TextView>(R.id.tvApprove).text =
                        "审核状态         ${
                            getString(R.string.unThrough)
                        }\n不通过原因      ${d.reason}\n审核时间          ${
                            DateUtils.formatDay(d.examineTime)
                        }"
                }
            } else {
                findViewById<TextView>(R.id.tvApprove).visibility = View.GONE
            }
        }
    }

    /**
     * 设置图片适配器
     */
    private fun setImgAdapter() {
        // Binds a fresh adapter over pic and passes View.GONE to its setEditable, then routes item
        // clicks by the text of the clicked path.
        adapter = ImgAdapter(pic, this@SchoolPatrolApproveActivity)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setEditable(View.GONE)
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                when {
                    // A path containing "pic_add" is the add placeholder, and tapping it only
                    // requests permission when it is missing.
                    data.contains("pic_add") -> {
                        if (!hasPermission()) {
                            requestPermission()
                        }
                    }

                    // Deleting keeps the placeholder at index 0; for example ["a","b"] with pos 0
                    // becomes ["b"] and then ["drawable/pic_add.png","b"].
                    data.contains("del") -> {
                        pic.removeAt(pos)
                        if (pic.size > 0 && !pic[0].contains("pic_add")) {
                            pic.add(0, "drawable/pic_add.png")
                        } else if (pic.isEmpty()) {
                            pic.add(0, "drawable/pic_add.png")
                        }
                        adapter.notifyDataSetChanged()
                    }

                    else -> showImgDialog(this@SchoolPatrolApproveActivity.pic, pos)
                }
            }
        })
    }

    /**
     * 校验输入信息
     */
    private fun checkInput() {
        // RadioGroup reports -1 when nothing is checked, so a review result must be chosen first,
        // and a rejection also needs a non-empty reason.
        if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId < 0) {
            showToast("请选择审核结果")
            return
        } else if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == findViewById<RadioButton>(
                R.id.rdNo
            ).id
        ) {
            if (findViewById<EditText>(R.id.edvContent).text.isNullOrEmpty()) {
                showToast("请填写不通过原因")
                return
            }
        }
        //请求审批
        val params = JSONObject()
        // Reject is sent as examineState 2 and pass as 1, matching the values listed on
        // approvePatrol.
        params.put(
            "examineState",
            if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == findViewById<RadioButton>(
                    R.id.rdNo
                ).id
            ) 2 else 1
        )
        params.put("reason", findViewById<EditText>(R.id.edvContent).text.toString())
        // The record id and university come from the loaded details, not from the intent's obj.
        params.put("id", details!!.id)
        params.put("type", type)
        params.put("universityId", details!!.universityId)
        approvePatrol(params.toString())
    }

    /**
     * 设置是否可编辑，待审核的可编辑
     */
    private fun setEditable(open: Boolean) {
        // Pending records get END-aligned values, visible approval controls and a hidden status
        // icon; read-only records get START alignment, hidden controls and a visible icon. The
        // other fields copy tvSchool's gravity, so tvSchool must be set first.
        if (open) {
            findViewById<TextView>(R.id.tvSchool).gravity = Gravity.END or Gravity.CENTER_VERTICAL
            findViewById<TextView>(R.id.tvCampus).gravity = findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvTeach).gravity = findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvCommitTime).gravity = findViewById<TextView>(
                R.id.tvSchool
            ).gravity
            findViewById<TextView>(R.id.tvPatrol).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvTime).gravity = findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.edvAddress).gravity = findViewById<TextView>(
                R.id.tvSchool
            ).gravity
            findViewById<TextView>(R.id.tvResult).gravity = findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvPatrol).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity

            // The reason box can be edited only in pending mode.
            findViewById<EditText>(R.id.edvContent).isEnabled = open
            findViewById<LinearLayout>(R.id.rlApprove).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStatus).visibility = View.GONE
            findViewById<RadioGroup>(R.id.rgTab).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvSchool).gravity = Gravity.START or Gravity.CENTER_VERTICAL
            findViewById<TextView>(R.id.tvCampus).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvTeach).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvCommitTime).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvPatrol).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.tvTime).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity
            findViewById<TextView>(R.id.edvAddress).gravity = findViewById<TextView>(
                R.id.tvSchool
            ).gravity
            findViewById<TextView>(R.id.tvResult).gravity =
                findViewById<TextView>(R.id.tvSchool).gravity

            findViewById<EditText>(R.id.edvContent).isEnabled = open
            findViewById<LinearLayout>(R.id.rlApprove).visibility = View.GONE
            findViewById<Button>(R.id.btnCommit).visibility = View.GONE
            findViewById<ImageView>(R.id.ivStatus).visibility = View.VISIBLE
            findViewById<RadioGroup>(R.id.rgTab).visibility = View.GONE
        }
    }

    /**
     * 审核后弹出是否还有后续记录
     */
    internal fun showConfirm(msg: String?) {
        // A null message shows nothing. With more records a two-button dialog appears, where
        // button 1 reloads through getDetails and any other button closes with an empty result;
        // without more records a single message closes the screen once acknowledged.
        msg?.let { m ->
            if (hasNext) {
                val dialog =
                    MessageDialog.createWithButtons("#提示#", "该巡查记录已被其他督导专员审核\n请选择下一步操作", "#返回列表#", "#进入下一条#", true)
                dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, whichButton: Int) {
                        if (whichButton == 1) {
                            getDetails()
                        } else {
                            setResultOk(Bundle())
                        }
                    }
                })
                dialog.show(supportFragmentManager, mTag)
            } else {
                val dialog = MessageDialog.createWithShow(false, "#提示#", m)
                dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, whichButton: Int) {
                        setResultOk(Bundle())
                    }
                })
                dialog.show(supportFragmentManager, mTag)
            }
        }
    }

    /**
     * Opens the viewer on the tapped position over the shared list and refreshes the grid when it
     * closes.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val showDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        showDialog.setOnDismiss { adapter.notifyDataSetChanged() }
        showDialog.show(supportFragmentManager, mTag)
    }


    /**
     * 获取审核详情
     */
    internal fun getDetails() {
        // The loading indicator is dismissed in both callbacks, so every request ends it once.
        showLoading(mTag)
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.GET_APPROVE_PATROL_DETAILS,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response is parsed as a page; hasNext is updated even when the list is
                    // empty.
                    val result =
                        GsonUtil.parseResList(resp?.data, PatrolApproveDetails::class.java)
                    hasNext = result.isHasNextPage
                    // An empty page leaves the earlier details and views as they were and only
                    // shows a toast.
                    if (!result.list.isNullOrEmpty()) {
                        details = result.list.first()
                        showDetails()
                    } else {
                        showToast("该数据已被删除或其他人员审核")
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), GsonUtil.toJson(req))
    }

    /**
     * 审核
     * type巡查类型 id巡查记录id examineState审核状态（1通过 2不通过） reason不通过原因 universityId学校id
     */
    private fun approvePatrol(approve: String) {
        // The approval body is the JSON string built by checkInput.
        showLoading(mTag)
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.APPROVE_PATROL_RECORD,
            mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // A null response or null data ends the flow silently after the loader is
                    // dismissed; a data value of "false" means the record was reviewed elsewhere
                    // and goes to showConfirm.
                    resp?.let { r ->
                        r.data?.let {
                            if (it == "false") {
                                //该巡查记录已被其他督导专员审核,请选择下一步操作
                                showConfirm(r.msg)
                            } else {
                                // With more records the screen reloads after 500 ms using the same
                                // req, so it shows whatever record the server now returns for that
                                // page.
                                if (hasNext) {
                                    ToastUtils.showIconToast(
                                        R.drawable.patrol_approve_success,
                                        "审核成功，进入下一条"
                                    )
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        getDetails()
                                    }, 500)
                                } else {
                                    ToastUtils.showIconToast(
                                        R.drawable.patrol_approve_success,
                                        "已全部审核完成"
                                    )
                                    // When none are left, the screen closes with a result bundle
                                    // carrying tab 1.
                                    setResultOk(Bundle().apply { putInt("tab", 1) })
                                }
                            }
                        }
                    }
                }

                // Failures show the error text and keep the form as filled, so the user can submit
                // again.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), approve)
    }

}
