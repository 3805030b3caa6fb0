/*
 * Shows one assessment result as a two-pane tree. The intent extras give a start position, a
 * category type and a result id, and the details for that id are fetched over HTTP. One module is
 * then chosen, either from the whole list or from those of the given category, and its quotas fill
 * the left list. Tapping a quota fills the right side: either a list of its child quotas, each of
 * which opens a detail screen, or a single ExamineView whose attachments open as images, audio in
 * the inline player or a web page.
 */
package com.norroza.online.edu.view.activity.examine

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ExamineObj
import com.norroza.online.edu.api.bean.response.ExamineObj.AssessModuleBaseRespBean
import com.norroza.online.edu.api.bean.response.ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.examine.ExamineContentAdapter
import com.norroza.online.edu.common.adapter.examine.ExamineItemsAdapter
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

import kotlinx.android.synthetic.main.activity_examine_tree.*

import unnamed.AppConfig
import unnamed.ToastUtils

/**
 * 功能： 考评树状图
 */
class ExamineTreeActivity : UIActivity() {
    private val tag = this.javaClass.name
    private var clickPos = 0 //条目列表中选中的项
    private var sifType = 0  // 大项分类

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_examine_tree)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.examineDetails), this)
        rv_type.layoutManager = LinearLayoutManager(this)
        rv_item_type.layoutManager = LinearLayoutManager(this)
        intent.extras?.let {
            // Position of the module to open, counted inside the category-filtered list when a
            // type is given.
            clickPos = it.getInt("pos", 0)
            // A missing type falls back to -1, which showInView treats like 0 and indexes the full
            // module list.
            sifType = it.getInt("type", -1)
            getInfo(it.getLong("id", -1))
        }
        // Any callback from the player stops it and hides it; a message is only shown when the
        // code is non-zero.
        player.setOnInfo { msg, code ->
            stopPlaying()
            if (code != 0) ToastUtils.showToast(msg)
        }
    }

    /**
     * A null result leaves both panes unchanged.
     */
    private fun showInView(details: ExamineObj?) {
        details?.apply {
            // Example: modules with siftType 1, 2, 1, type 1 and pos 1 select the third module,
            // the second one of category 1.
            if (sifType > 0) {
                if (assessModuleBaseResp.filter { it.siftType == sifType }[clickPos].assessQuotaBaseResp.isNotEmpty()) {
                    // The first quota is marked selected and shown on the right, so the right pane
                    // is filled before any tap.
                    assessModuleBaseResp.filter { it.siftType == sifType }[clickPos].assessQuotaBaseResp[0].isSelect = true
                    showRight(assessModuleBaseResp.filter { it.siftType == sifType }[clickPos].assessQuotaBaseResp[0])
                }
                setAdapter(assessModuleBaseResp.filter { it.siftType == sifType }[clickPos])
            } else {
                if (assessModuleBaseResp[clickPos].assessQuotaBaseResp.isNotEmpty()) {
                    assessModuleBaseResp[clickPos].assessQuotaBaseResp[0].isSelect = true
                    showRight(assessModuleBaseResp[clickPos].assessQuotaBaseResp[0])
                }
                setAdapter(assessModuleBaseResp[clickPos])
            }
        }
    }

    /**
     * Quotas with children get a list of them; a quota without children is shown as a single
     * detail view.
     */
    private fun showRight(assessModuleBaseResp: AssessQuotaBaseRespBean) {
        assessModuleBaseResp.apply {
            if (assessQuotaBaseResp.isNotEmpty()) setItemAdapter(assessQuotaBaseResp)
            else addInfoView(this)
        }
    }

    private fun setAdapter(data: AssessModuleBaseRespBean) {
        val adapter = ExamineItemsAdapter(data.assessQuotaBaseResp, this)
        // Each tap on the left list rebuilds the right pane for the tapped quota.
        adapter.setOnItemClickListener(object : ExamineItemsAdapter.ItemsClickListener {
            override fun onItemClicked(pos: Int, data: AssessQuotaBaseRespBean) {
                showRight(data)
            }
        })
        rv_type.adapter = adapter
    }

    private fun addInfoView(assessModuleBaseResp: AssessQuotaBaseRespBean) {
        // Once llRight holds two or more children, the view at index 0 is dropped, so repeated
        // calls replace the view added at index 0 instead of stacking more.
        if (llRight.childCount >= 2) llRight.removeViewAt(0)
        rv_item_type.visibility = View.GONE
        val view = ExamineView(this)
        view.initTeacherParse(assessModuleBaseResp)
        view.setOnOptionClick(object : ExamineView.OnOptionClickListener {
            override fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>) {
                // Images open in a gallery over all attachment URLs, starting at the tapped file's
                // index; type 2 plays audio; other types open in the web viewer.
                when (target.type) {
                    "1" -> showImgDialog(all.getStrings(), all.indexOf(target))
                    "2" -> startPlaying(target)
                    "3" -> toWebAc(target.fileUrl, target.name)
                    else -> toWebAc(target.fileUrl, target.name)
                }
            }
        })
        llRight.addView(view, 0)
    }

    private fun setItemAdapter(data: ArrayList<AssessQuotaBaseRespBean>) {
        // Drops the view at index 0 before showing the child list, so a detail view left from an
        // earlier tap does not stay above it.
        if (llRight.childCount >= 2) llRight.removeViewAt(0)
        rv_item_type.visibility = View.VISIBLE
        val adapter = ExamineContentAdapter(data, this)
        adapter.setOnItemClickListener(object : ExamineContentAdapter.OnContentItemClickListener {
            override fun onItemClicked(pos: Int, data: AssessQuotaBaseRespBean) {
                // The tapped child quota is passed to ExamineInfosActivity as JSON under the key
                // "obj".
                toInfoActivity(data)
            }
        })
        rv_item_type.adapter = adapter
    }

    private fun getInfo(l: Long) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().EXAMINE_DETAILS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response data is parsed into ExamineObj and drawn before the loading
                // indicator is dismissed.
                showInView(GsonUtil.fromJson(resp?.data, ExamineObj()::class.java) as ExamineObj)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), Param("assessResultId", l))
    }

    private fun ArrayList<QuesFile>.getStrings(): ArrayList<String> {
        // URLs keep the list order, so the index taken in onFileClick points at the same file in
        // the gallery.
        return ArrayList<String>().apply { this@getStrings.forEach { add(it.fileUrl) } }
    }

    private fun toWebAc(resource: String?, name: String) {
        // A null or empty address opens nothing.
        if (resource == null) return
        if (resource.isEmpty()) return
        val bundle = Bundle()
        bundle.putString("name", name)
        // The file address is put into AppConfig.officeViewUrlFormat, and WebActivity loads the
        // resulting URL.
        bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, resource))
        startActivity(WebActivity::class.java, bundle)
    }

    private fun toInfoActivity(data: AssessQuotaBaseRespBean) {
        val bundle = Bundle()
        bundle.putString("obj", GsonUtil.toJson(data))
        startActivity(ExamineInfosActivity::class.java, bundle)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, tag)
    }

    private fun startPlaying(ad: QuesFile) {
        val bean = CarefulTask.AccessoryInfoListBean()
        bean.url = ad.fileUrl
        bean.name = ad.name
        // The duration is shown as "--:--" because QuesFile supplies none here.
        bean.duration = "--:--"
        player.setAccessory(bean)
        player.visibility = View.VISIBLE
    }

    private fun stopPlaying() {
        player.stopPlayback()
        player.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // Playback is only paused here; the player is released in onDestroy.
        if (player.isPlaying) player.pausePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }
}
