/*
 * A compound LinearLayout that shows one assessment indicator's score, rule texts, optional
 * write-up and timestamp, and its attached files grouped by type, and reports file taps to a
 * listener. The constructors and setLayoutId inflate a layout and give the file lists their layout
 * managers. initTeacherParse then fills the text views and sorts the attachments into four lists,
 * each bound to its own adapter. Every adapter's taps end in OnOptionClickListener.onFileClick, so
 * setOnOptionClick must be called before taps can reach any caller.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamineObj
import com.norroza.online.edu.api.bean.response.work.QuesFile
import com.norroza.online.edu.common.adapter.examine.ExamineAudioAdapter
import com.norroza.online.edu.common.adapter.work.QuesFilesAdapter
import com.norroza.online.edu.common.adapter.work.QuesImgAdapter
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions
import kotlinx.android.synthetic.main.examine_info_layout.view.*
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils
import unnamed.getRes
import unnamed.txtRes

// The views are looked up afresh each time, as setLayoutId replaces them.
@ContainerOptions(cache = CacheImplementation.NO_CACHE)
class ExamineView : LinearLayout {

    private var examine: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean? = null
    /**
     * Receives file taps from the image, audio and file adapters; while it is null, taps do
     * nothing.
     */
    private var onOptionClick: OnOptionClickListener? = null
    /**
     * Layout that initView inflates; it stays examine_info_layout until setLayoutId replaces it.
     */
    private var layoutId: Int = R.layout.examine_info_layout

    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Relies on the inflated layout having the rvPic, rvAudio, rvDoc and rvZip views: images go in
     * a three-column grid, the other lists in vertical lists.
     */
    private fun initView() {
        inflate(context, layoutId, this)
        rvPic.layoutManager = GridLayoutManager(context, 3)
        rvAudio.layoutManager = LinearLayoutManager(context)
        rvDoc.layoutManager = LinearLayoutManager(context)
        rvZip.layoutManager = LinearLayoutManager(context)
    }

    /**
     * removeAllViews runs before reinflating so the old and new layouts are not stacked. Data
     * bound earlier is not shown again, so call initTeacherParse after this.
     */
    fun setLayoutId(@LayoutRes layoutId: Int){
        this.layoutId = layoutId
        removeAllViews()
        initView()
    }


    @SuppressLint("RestrictedApi", "SetTextI18n")
    fun initTeacherParse(examine: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean?) {
        this.examine = examine
        examine?.apply {
            // Zero counts as non-negative: totalScore 5 gives "... +5" with "+5" in blue, 0 gives
            // "+0" in blue, and -3 gives "... -3" with "-3" in red.
            val sp = if (this.totalScore >= 0) {
                TextStyleUtils.colorText(context.getString(R.string.当前指标得分结果) + " +" + totalScore, "+" + totalScore, AppConfig.colorBlue)
            } else {
                TextStyleUtils.colorText(context.getRes(R.string.当前指标得分结果) + " " + totalScore, totalScore.toString(), AppConfig.colorRed)
            }

            tvScore.text = sp

            // A null or empty description becomes an empty string.
            tvDesc.text = assessQuotaResultResp?.assessScoreRecord?.description.let { if (it.isNullOrEmpty()) "" else it }//扣分原因

            // dataSource 1 and 2 pick their own strings; any other value falls to the last one.
            tvContent.txtRes(
                when(dataSource){
                    1 -> R.string.系统
                    2 -> R.string.被考核人填报
                    else -> R.string.后台录入
                }
            )

            tvContent2.text = assessRule//考核细则

            tvContent3.text = scoringCriteria//评价标准

            tvContent4.text = examine?.assessQuotaResultResp?.description//分数达成情况

            // When time is null the view keeps whatever text it already had.
            if (examine?.assessQuotaResultResp?.time != null){
                tvContent5.text = DateUtils.formatTimestamp(examine?.assessQuotaResultResp?.time, "yyyy-MM-dd HH:mm:ss")
            }

            // The write-up and upload sections are shown only when the flag is exactly 1;
            // otherwise they keep the visibility set in the layout.
            if (examine?.isWrite == 1){
                tvD4.visibility = View.VISIBLE
                tvContent4.visibility = View.VISIBLE
            }

            if(examine?.isUpload == 1){
                tvD5.visibility = View.VISIBLE
                tvContent5.visibility = View.VISIBLE

                // Attachments are split by type string: "1" images, "2" audio, "3" archives, "4"
                // documents. Files of any other type are not shown. Each section is made visible
                // only when its list has entries.
                if(examine?.assessQuotaResultResp?.assessFileInfoRespList?.isNotEmpty()!!){
                    picFile.addAll(getFiles("1", examine!!.assessQuotaResultResp!!.assessFileInfoRespList))
                    audioFiles.addAll(getFiles("2", examine!!.assessQuotaResultResp!!.assessFileInfoRespList))
                    zipFiles.addAll(getFiles("3", examine!!.assessQuotaResultResp!!.assessFileInfoRespList))
                    docFiles.addAll(getFiles("4", examine!!.assessQuotaResultResp!!.assessFileInfoRespList))

                    if(picFile.isNotEmpty()) setPicAdapter()

                    if(audioFiles.isNotEmpty()) setAudioAdapter()

                    if(zipFiles.isNotEmpty()) setZipAdapter()

                    if(docFiles.isNotEmpty()) setDocAdapter()

                }
            }
        }
    }

    private fun setPicAdapter() {
        tvPic.visibility = View.VISIBLE
        rvPic.visibility = View.VISIBLE
        setParseImgAdapter(picFile)
    }

    private fun setAudioAdapter() {
        tvAudio.visibility = View.VISIBLE
        rvAudio.visibility = View.VISIBLE
        setAudioAdapter(audioFiles)
    }

    private fun setZipAdapter() {
        tvZip.visibility = View.VISIBLE
        rvZip.visibility = View.VISIBLE
        setFileAdapter(zipFiles, rvZip)
    }

    private fun setDocAdapter() {
        tvDoc.visibility = View.VISIBLE
        rvDoc.visibility = View.VISIBLE
        setFileAdapter(docFiles, rvDoc)
    }

    private val audioFiles = arrayListOf<QuesFile>()
    private val picFile = arrayListOf<QuesFile>()
    private val zipFiles = arrayListOf<QuesFile>()
    private val docFiles = arrayListOf<QuesFile>()


    /**
     * Keeps the files of total whose type equals the given string, in their original order.
     */
    private fun getFiles(type: String, total: ArrayList<QuesFile>): ArrayList<QuesFile> {
        val subs = arrayListOf<QuesFile>()
        for (x in total) {
            if (type == x.type) subs.add(x)
        }
        return subs
    }

    /**
     * Document and archive taps pass the tapped file with an empty list.
     */
    private fun setFileAdapter(fls: ArrayList<QuesFile>, rv: RecyclerView) {
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = QuesFilesAdapter(fls)
        adapter.setOnItemClickListener(object : QuesFilesAdapter.OnFileItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onFileClick(data, arrayListOf())
            }
        })
        rv.adapter = adapter
    }

    /**
     * Image taps pass the whole picture list along with the tapped file, so the listener has all
     * the images together.
     */
    private fun setParseImgAdapter(pictures: ArrayList<QuesFile>) {
        val adapter = QuesImgAdapter(pictures, context)
        rvPic.adapter = adapter
        adapter.setOnItemClickListener(object : QuesImgAdapter.OnImgItemClickListener {
            override fun onItemClicked(pos: Int, data: QuesFile) {
                onOptionClick?.onFileClick(data, pictures)
            }
        })
    }

    /**
     * The adapter reports only a position. It is looked up in audioFiles, which matches because
     * this method is only called with audioFiles itself. setEditable(false) makes the list
     * read-only.
     */
    private fun setAudioAdapter(ads: ArrayList<QuesFile>) {
        val adapter = ExamineAudioAdapter(ads, context)
        adapter.setOnItemClickListener(object : ExamineAudioAdapter.OnAudioItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                onOptionClick?.onFileClick(audioFiles[pos], arrayListOf())
            }
        })
        adapter.setEditable(false)
        rvAudio.adapter = adapter
    }

    fun setOnOptionClick(onOptionClick: OnOptionClickListener){
        this.onOptionClick = onOptionClick
    }

    /**
     * target is the tapped file; all holds the picture list for image taps and is empty for audio,
     * document and archive taps.
     */
    interface OnOptionClickListener {
        fun onFileClick(target: QuesFile, all: ArrayList<QuesFile>)
    }

}
