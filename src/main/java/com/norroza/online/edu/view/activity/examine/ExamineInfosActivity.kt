/*
 * Shows one assessment quota passed in as JSON under the "obj" extra, renders it in an
 * ExamineView, and lets the user open its attached files and start or review appeals. After
 * parsing, the view is filled and getAppealStatus runs; on success it decides whether the appeal
 * button shows and then chains into getAppealRecord, which refills the shared record list and
 * toggles the record button. A successful appeal screen reruns that chain. A single AudioPlayer
 * plays audio attachments and is paused in onStop and released in onDestroy.
 */
package com.norroza.online.edu.view.activity.examine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AppealApi
import com.norroza.online.edu.api.bean.response.ExamineObj
import com.norroza.online.edu.api.bean.response.examine.AppealResult
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ExamineView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.audio.AudioPlayer

import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.show

class ExamineInfosActivity : UIActivity() {

    /**
     * Set once in init from the "obj" extra, then read by the views, both button listeners and
     * both requests.
     */
    private var examineObj: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean? = null
    /**
     * True only when the status response's data turns into exactly the string "true"; it decides
     * whether the appeal button is visible.
     */
    private var thanMax = false
    private val tag = javaClass.name
    /**
     * Filled by getAppealRecord and serialised to JSON by the record button, so that screen sees
     * whatever the last successful fetch returned.
     */
    private var record = ArrayList<AppealResult>()

    /**
     * Request code for ExamineAppealActivity; onActivityResult only reacts to results carrying it.
     */
    private val reqStatus = 288

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_examine_info)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.examineDetails), this)
        var bundle: Bundle? = intent.extras
        bundle?.apply {
            // Parsing, view setup and both requests run only when "obj" is present and non-empty;
            // otherwise no loading indicator is shown and the views keep their layout state.
            if (!getString("obj").isNullOrEmpty()) {
                examineObj = GsonUtil.fromJson(
                    getString("obj"),
                    ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean().javaClass
                ) as ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean
                showInView()
                getAppealStatus()
            }
        }

        // Every report from the player stops and hides it; only a non-zero code also shows msg as
        // a toast.
        findViewById<AudioPlayer>(R.id.player).setOnInfo(object : AudioPlayer.InfoCallback {
            override fun callback(msg: String?, code: Int) {
                stopPlaying()
                if (code != 0) {
                    ToastUtils.showFormattedToast(msg)
                }
            }
        })

        findViewById<Button>(R.id.btnAppeal).setOnClickListener {
            startActivityForResult(ExamineAppealActivity::class.java, Bundle().apply {
                putString("name", examineObj!!.name)
                putDouble("score", examineObj!!.totalScore)
                // When the quota has no result object, -1 is sent as the id.
                putInt("dataId", examineObj!!.assessQuotaResultResp?.id ?: -1)
            }, reqStatus)
        }
        findViewById<Button>(R.id.btnAppealRecord).setOnClickListener {
            startActivity(AppealRecordActivity::class.java, Bundle().apply {
                // Until getAppealRecord succeeds, this sends an empty JSON list.
                putString("result", GsonUtil.toJson(record))
                putString("name", examineObj!!.name)
                putDouble("score", examineObj!!.totalScore)
            })
        }
    }

    private fun showInView() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(examineObj!!.name)

        findViewById<ExamineView>(R.id.cvExamine).initTeacherParse(examineObj!!)

        findViewById<ExamineView>(R.id.cvExamine).setOnOptionClick(object : ExamineView.OnOptionClickListener {
            override fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>) {
                // Images open a gallery built from every file's URL in all, starting at target's
                // index, so non-image files are part of the gallery too; for example, with all =
                // [image, audio, image], tapping the second image opens three URLs at position 2.
                when (target.type) {
                    "1" -> {
                        showImgDialog(getStrings(all), all.indexOf(target))
                    }
                    "2" -> {
                        startPlaying(target)
                    }
                    "3" -> {
                        toWebAc(target.fileUrl, target.name)
                    }
                    else -> {
                        toWebAc(target.fileUrl, target.name)
                    }
                }
            }
        })
    }

    /**
     * Keeps the order of array, so an index into array points at the same file's URL in the
     * result.
     */
    private fun getStrings(array: ArrayList<QuesFile>): ArrayList<String> {
        return ArrayList<String>().apply {
            array.forEach {
                add(it.fileUrl)
            }
        }
    }

    private fun toWebAc(resource: String, name: String) {
        // A file with an empty URL is ignored without any message.
        if (resource.isNullOrEmpty()) return
        var bundle = Bundle()
        bundle.putString("name", name)
        // The raw file URL is inserted into AppConfig.officeViewUrlFormat with String.format, and
        // WebActivity receives the formatted URL instead of the file itself.
        val url = AppConfig.officeViewUrlFormat.format(resource)
        bundle.putString("url", url)
        startActivity(WebActivity().javaClass, bundle)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    private fun startPlaying(file: QuesFile) {
        // Replaces whatever the player held with this file and then makes the player visible.
        findViewById<AudioPlayer>(R.id.player).setAccessory(CarefulTask.AccessoryInfoListBean().apply {
            url = file.fileUrl
            name = file.name
            duration = "--:--"
        })

        findViewById<AudioPlayer>(R.id.player).visibility = View.VISIBLE
    }

    private fun stopPlaying() {
        findViewById<AudioPlayer>(R.id.player).stopPlayback()
        findViewById<AudioPlayer>(R.id.player).visibility = View.GONE
    }

    /**
     * Called only from a successful status request; sends the quota result id (or -1) and the
     * current user's id.
     */
    private fun getAppealRecord() {
        OkHttpUtil.getInstance().requestAsyncGet(AppealApi.GET_APPEAL_RECORD, tag,
            object : NetCallBack {
                override fun OnFailed(message: String?, status: Int) {
                    dismissLoading()
                }

                override fun OnSuccess(result: BaseResp?) {
                    dismissLoading()
                    // Parsed records replace the existing list.
                    record.clear()
                    record.addAll(GsonUtil.parseList(result?.data, AppealResult::class.java))
                    // The record button is visible only when at least one record was parsed.
                    findViewById<Button>(R.id.btnAppealRecord).show(record.isNotEmpty())
                }

            }, getToken(), Param("assessQuotaResultId", examineObj?.assessQuotaResultResp?.id ?: -1), Param("userId", user_2!!.id))
    }

    private fun getAppealStatus() {
        // Only OnFailed below and the two callbacks in getAppealRecord dismiss this loading
        // indicator, so on success it stays up across both requests.
        showLoading(mTag)
        OkHttpUtil.getInstance().requestAsyncGet(AppealApi.GET_APPEAL_STATUS, tag,
            object : NetCallBack {
                override fun OnFailed(message: String?, status: Int) {
                    dismissLoading()
                }

                override fun OnSuccess(result: BaseResp?) {
                    // Compared as text: a boolean true gives "true", while null data gives "null"
                    // and hides the button.
                    thanMax = result?.data.toString() == "true"
                    findViewById<Button>(R.id.btnAppeal).show(thanMax)
                    getAppealRecord()
                }
            }, getToken(), Param("assessQuotaResultId", examineObj?.assessQuotaResultResp?.id ?: -1))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed appeal screen leaves both buttons as they were.
        if (requestCode == reqStatus && resultCode == Activity.RESULT_OK) {
            getAppealStatus()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pausing instead of stopping keeps the loaded file in the player for later.
        if (findViewById<AudioPlayer>(R.id.player).isPlaying)
            findViewById<AudioPlayer>(R.id.player).pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player once the activity is destroyed.
        findViewById<AudioPlayer>(R.id.player).release()
    }
}
