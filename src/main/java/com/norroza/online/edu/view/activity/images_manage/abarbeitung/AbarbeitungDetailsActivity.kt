/*
 * Loads one rectification record by the id passed in the intent, shows it, and lets a user whose
 * userType is 0 submit a result text with pictures while the record's status is 0. onCreate reads
 * the extras and calls getDetails, which calls showDetails, which calls showApprove. showApprove
 * fills picArr, the list shared by the result grid adapter and FileChoiceUploadUtil, and builds
 * the AddAbarbeitung payload. Picked files come back through onActivityResult into addPic. On
 * confirm, checkedCommit validates the input, uploadFiles sends only the new local files, and
 * addResult then PUTs the payload.
 */
package com.norroza.online.edu.view.activity.images_manage.abarbeitung

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.AbarbeitungApi
import com.norroza.online.edu.api.bean.response.patrol_manage.AbarbeitungObj
import com.norroza.online.edu.api.bean.response.patrol_manage.AddAbarbeitung
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsParamHelper
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.show
import unnamed.txtRes
import unnamed.toFullDateTime

class AbarbeitungDetailsActivity : UIActivity() {
    /**
     * Holds the record from the last successful GET; it is null until then, so every details?. use
     * before that does nothing.
     */
    private var details: AbarbeitungObj? = null
    /**
     * Built in showApprove only when the record is writable; checkedCommit and uploadFiles then
     * fill in reason, status and resultPic before addResult serializes it.
     */
    private var add: AddAbarbeitung? = null
    /**
     * Read from the intent extra with default 0; only 0 allows writing a result.
     */
    private var userType = 0
    /**
     * Backs the result picture grid: stored urls from resultPic, local paths from the chooser, and
     * the "drawable/pic_add.png" entry at index 0 that acts as the add button.
     */
    private val picArr = ArrayList<String>()
    /**
     * Replaced by setImgAdapter; addPic and the image dialog notify whichever instance is current.
     */
    private var adapter = ImgAdapter(picArr, this)
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Caps picArr entries, the add-button entry included, as addPic enforces.
     */
    private val max = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abarbeitung_details)
        findViewById<CustomTitleBar>(R.id.cvTitle)
            .setTitleWithBack(getString(R.string.seeDetail), this)
        findViewById<RecyclerView>(R.id.rvResPic).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(this, 4)
        findViewById<TextView>(R.id.cancel).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.confirm).setOnClickListener { checkedCommit() }

        findViewById<TextView>(R.id.tvContent).text =
            TextStyleUtils.colorText("* " + getString(R.string.writeAbarbeitungResult), "*", AppConfig.colorRed)
        findViewById<TextView>(R.id.tvResPic).text =
            TextStyleUtils.colorText("* " + getString(R.string.aaAbarbeitungPic), "*", AppConfig.colorRed)

        // Without extras nothing is loaded; a missing dataId reads as 0L.
        intent.extras?.let {
            userType = it.getInt("userType", 0)
            getDetails(it.getLong("dataId"))
        }
    }

    /**
     * Checks the text first, then the pictures, ignoring the add-button entry. Example: resultPic
     * "a,b" and picArr [pic_add, a, /sdcard/x.jpg] give arr [a, /sdcard/x.jpg], resultPic "a" and
     * upload list [/sdcard/x.jpg]. After the upload, resultPic becomes "a,<url>".
     */
    private fun checkedCommit() {
        val content = findViewById<ClearEditText>(R.id.edvContent).text.toString()
        if (content.isEmpty()) {
            showToast(getString(R.string.abarbeitungResultHint))
            return
        }
        // These assignments are skipped when add was never built.
        add?.reason = content
        add?.status = 1
        val arr = picArr.filter { !it.contains("pic_add") }
        if (arr.isEmpty()) {
            showToast(getString(R.string.abarbeitungPicHint))
            return
        }
        // Stored pictures still in the list are kept as they are; only new local paths are uploaded.
        val str = details?.resultPic
        // Split on commas if any are present, otherwise on semicolons; a single value with neither
        // gives one element, and null gives an empty list.
        val stored = if (str?.contains(",") == true) str.split(",")
        else str?.split(";") ?: emptyList()
        add?.resultPic = arr.filter { stored.contains(it) }.joinToString(",")
        val result = ArrayList<String>(arr.filter { !stored.contains(it) })
        // Blocks repeated submits; only the failure callbacks in uploadFiles and addResult turn it
        // back on.
        findViewById<TextView>(R.id.confirm).isEnabled = false
        // With nothing new to upload the PUT goes out directly, so the loading indicator is shown
        // here; uploadFiles shows its own.
        if (result.isEmpty()) {
            showLoading(mTag)
            addResult()
            return
        }
        uploadFiles(result){
            addResult()
        }
    }

    private fun getDetails(dataId: Long) {
        showLoading(mTag)
        // The record id is appended straight onto the path.
        val api = AbarbeitungApi.GET_DETAILS + dataId
        val callback = object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The parsed record replaces details before anything is rendered.
                details = GsonUtil.fromJson(resp?.data, AbarbeitungObj::class.java) as AbarbeitungObj
                showDetails()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(api, mTag, callback, getToken())
    }

    /**
     * Clears both row containers first so that a second call does not duplicate rows. Each row is
     * a "label：value" string that initContent later splits on the full-width colon.
     */
    private fun showDetails() {
        details?.run {
            findViewById<LinearLayout>(R.id.llTop).removeAllViews()
            findViewById<LinearLayout>(R.id.llResult).removeAllViews()

            val arr = ArrayList<String>()
            arr.add(getString(R.string.school2) + "：" + universityName)
            // The campus row is only added for a positive campusId.
            if (campusId > 0) {
                arr.add(getString(R.string.campus) + "：" + campusName)
            }
            arr.add("${if (type == 1) getString(R.string.教室) else getString(R.string.dormitory)}：${name ?: ""}")
            arr.add(getString(R.string.instructor) + "：" + instructorName)
            // The phone number is shown with its middle characters masked.
            arr.add(getString(R.string.instructorPhone) + "：" + TextStyleUtils.maskMiddleChars(phone))

            arr.add(getString(R.string.提交时间) + "：" + submitTime.toFullDateTime())

            val list = ArrayList<String>()
            val str = pic
            // Uses the same separator rule as the result pictures.
            val split = if (str?.contains(",") == true) str.split(",")
            else pic?.split(";") ?: emptyList()
            list.addAll(split)

            findViewById<RecyclerView>(R.id.rvList).apply {
                adapter =
                    ImgAdapter(list, this@AbarbeitungDetailsActivity).apply {
                        // This grid always gets 8; the result grid gets 0 when writable and 8
                        // otherwise.
                        setEditable(8)
                        setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
                            override fun onItemClicked(pos: Int, data: String) {
                                showImgDialog(list, pos)
                            }

                        })
                    }
                show(true)
            }

            findViewById<TextView>(R.id.tvA).append("：")
            // The label comes from status, while the colour comes from the separate examineState
            // field.
            findViewById<TextView>(R.id.tvApprove).text = if (status == 0) getString(R.string.notAbarbeitung)
            else getString(R.string.hasAbarbeitung)
            findViewById<TextView>(R.id.tvApprove)
                .setTextColor(Color.parseColor(if (examineState == 0) AppConfig.colorRed else AppConfig.colorGreen))
            for (item in arr) {
                findViewById<LinearLayout>(R.id.llTop).addView(initContent(item))
            }
            // Writing is allowed only for status 0 and userType 0. The result picture block also
            // shows for status 1, so existing rectification pictures can be viewed.
            val canWrite = status == 0 && userType == 0
            showApprove(canWrite)
            findViewById<RelativeLayout>(R.id.rlResPic).show(canWrite || status == 1)
            // A rectified record adds time and reason rows and pre-fills the text field with the
            // stored reason.
            if (status == 1) {
                val list2 = ArrayList<String>()
                list2.add(getString(R.string.abarbeitungTime) + "：" + rectificationTime.toFullDateTime())
                list2.add(getString(R.string.abarbeitungResult) + "：" + reason)
                findViewById<ClearEditText>(R.id.edvContent).setText(reason)
                findViewById<TextView>(R.id.tvResPic).txtRes(R.string.abarbeitungPic)
                for (item in list2) {
                    findViewById<LinearLayout>(R.id.llResult).addView(initContent(item))
                }
            }
        }
    }

    /**
     * The title gets the part before the colon plus the colon, and the value gets the next part.
     * Text without a colon becomes the title alone.
     */
    private fun initContent(detail: String): View {
        // With a null root the attach flag has no effect, so the view comes back unattached and
        // the caller adds it.
        val item = LayoutInflater.from(this).inflate(R.layout.item_align_left_info, null, true)
        val tvTitle = item.findViewById<TextView>(R.id.tvName)
        val tvValue = item.findViewById<TextView>(R.id.tvValue)
        if (detail.contains("：")) {
            val pair = detail.split("：".toRegex()).toTypedArray()
            tvTitle.text = pair[0] + "："
            if (pair.size > 1) tvValue.text = detail.split("：".toRegex()).toTypedArray()[1]
        } else tvTitle.text = detail
        return item
    }

    private fun showApprove(canWrite: Boolean) {
        // picArr is refilled from the record's resultPic on each call, so earlier local picks are
        // dropped.
        picArr.clear()
        findViewById<LinearLayout>(R.id.llWrite).show(true)
        findViewById<LinearLayout>(R.id.llBottom).show(canWrite)
        findViewById<RelativeLayout>(R.id.rlReason).show(canWrite)
        val str = details?.resultPic
        val split = if (str?.contains(",") == true) str.split(",")
        else str?.split(";") ?: emptyList()
        picArr.addAll(split)

        if (canWrite) {
            // These two branches put the add button at the front whenever it is not already there,
            // including when the list is empty.
            if (picArr.isNotEmpty() && !picArr[0].contains("pic_add"))
                picArr.add(0, "drawable/pic_add.png")
            else if (picArr.isEmpty())
                picArr.add(0, "drawable/pic_add.png")
        }
        setImgAdapter(canWrite)
        if (canWrite) {
            details?.run {
                // Copies the record into the commit payload with status 1 and the existing reason
                // and pictures; checkedCommit later overwrites reason and resultPic.
                add = AddAbarbeitung(
                    id, 1, type, universityId, universityName, campusId,
                    campusName, checkItemId, name, instructorId, instructorName
                ).also {
                    it.resultPic = resultPic
                    it.status = 1
                    it.reason = reason
                    it.examineUser = examineUser
                    it.buildingName = buildingName
                    it.phone = phone
                    it.number = number
                }
            }
        }
        // Created after picArr is filled; the click handler passes picArr to it before each pick.
        choiceUploadUtil = FileChoiceUploadUtil(this)
    }

    private fun setImgAdapter(edit: Boolean) {
        adapter = ImgAdapter(picArr, this).apply { setEditable(if (edit) 0 else 8) }
        findViewById<RecyclerView>(R.id.rvResPic).adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onItemClicked(pos: Int, data: String) {
                // The tapped entry's path decides the action: the add entry opens the chooser (or
                // asks for permission), a path containing "del" is removed, and anything else
                // opens the preview.
                if (data.contains("pic_add")) {
                    if (hasPermission()) {
                        choiceUploadUtil?.setMAX(max)
                        choiceUploadUtil?.setPic(picArr, false)
                        choiceUploadUtil?.showAddDialog(0, 8, 8)
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    picArr.removeAt(pos)
                    // After a removal the add button is restored at the front.
                    if (picArr.isNotEmpty() && !picArr[0].contains("pic_add")) {
                        picArr.add(0, "drawable/pic_add.png")
                    } else if (picArr.isEmpty()) {
                        picArr.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    showImgDialog(picArr, pos)
                }
            }
        })
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun addPic(arr: ArrayList<String>?) {
        arr?.forEach { if (!picArr.contains(it)) picArr.add(it) }
        while (picArr.size > max) picArr.removeAt(0)
        if (picArr.isNotEmpty() && picArr[0].contains("pic_add")) {
            adapter.notifyDataSetChanged()
            return
        }
        if (picArr.size < max) {
            picArr.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).run {
            // Refreshes the result grid on dismiss, even when the list came from the read-only
            // grid.
            setOnDismiss { adapter.notifyDataSetChanged() }
            show(supportFragmentManager, mTag)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignored unless the pick succeeded and the chooser exists.
        if (resultCode == RESULT_OK && choiceUploadUtil != null) {
            when (requestCode) {
                // Request code 272 returns one path held by the chooser.
                272 -> addPic(choiceUploadUtil!!.path)
                273 -> {
                    data?.extras?.let {
                        val arr = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        // Request code 273 returns a full list that replaces picArr, add button
                        // included, before addPic rebuilds it.
                        picArr.clear()
                        addPic(arr)
                    }
                }
                else -> showImgDialog(picArr, 0)
            }
        }
    }

    /**
     * Loading stays visible after a successful upload, because addResult's callbacks dismiss it.
     */
    private fun uploadFiles(arr: ArrayList<String>,commit:()->Unit) {
        showLoading(mTag)
        ObsUploadFlowUtils().obsUploadFlow(
            arr, object : ObsUploadFlowUtils.ObsFlowCallback{
                override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                    result.forEach {
                        // Each uploaded url is appended, comma-separated, after the stored urls
                        // that checkedCommit kept.
                        if (add!!.resultPic.isNullOrEmpty()) add!!.resultPic = it.url
                        else add!!.resultPic += ",${it.url}"
                    }
                       commit.invoke()
                }

                override fun onFailed(ex: String) {
                    // On failure the loading indicator closes and confirm is re-enabled; no
                    // message is shown.
                    dismissLoading()
                    findViewById<TextView>(R.id.confirm).isEnabled = true

                }
            }, ObsParamHelper.schoolPatrolParams)
    }

    /**
     * Sends the payload as JSON with PUT. Success shows a toast and finishes after 500 ms with an
     * empty bundle; failure shows the error and re-enables confirm.
     */
    private fun addResult() {
        val callback = object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                showToast(getString(R.string.abarbeitungCommitSuccess))
                finishAtTime(500, Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                findViewById<TextView>(R.id.confirm).isEnabled = true
                dismissLoading()
            }
        }
        OkHttpUtil.getInstance().putJson(AbarbeitungApi.COMMIT_RECORD, mTag, callback, getToken(), GsonUtil.toJson(add))
    }
}
