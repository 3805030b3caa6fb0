/*
 * Renders a record from an ExpelBean as label and value rows inside a LinearLayout, plus an image
 * grid for one record type. initSchool drives everything: it fills llSchool with identity rows
 * picked by getType(), then runs the same type test again to fill llContent through one detail
 * builder. Every row is built by initContent, which splits a "key：value" string and shows the
 * value as text or as an image. Rows for images and files send their value to the listener stored
 * by setOnFileClick. That listener is read only when a click happens, so it may be set before or
 * after initSchool.
 */
package com.norroza.online.edu.widget

import unnamed.ImageLoader2
import unnamed.isPrivateSeverPath
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.news.ExpelBean
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.utils.FileUtil
import java.net.URLDecoder
import unnamed.AppConfig
import unnamed.glidePrivate
import unnamed.keyValue
import unnamed.txtRes

/**
 * Inflates its own layout in every constructor, so the container ids looked up later by
 * findViewById always exist in this view's tree.
 */
class SysNoticeView : LinearLayout {

    companion object {
        private var TAG: String = "SysNoticeView"
    }

    /**
     * Rows for llSchool are gathered here. The list is never cleared, so a second initSchool call
     * adds the first call's rows again along with the new ones.
     */
    private val contents = ArrayList<String>()
    /**
     * Nullable; when it is null, clicks on files and images do nothing.
     */
    private var onFileClick: OnFileClickListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }



    /**
     * Attaches widget_sys_noticet to this view; llSchool, llContent, tvDesc and rvList are looked
     * up in that tree.
     */
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.widget_sys_noticet, this, true)

    }

    /**
     * Types 1 to 4 each have their own branch, and any other value, including 0 or a negative one,
     * takes the rebuild branch. Each student branch reads index 0 of its own list and throws if
     * that list is empty. Type 4 reads only the staff fields.
     */
    fun initSchool(detail: ExpelBean) {
        //初始化通用显示学校
        when {
            detail.getType() == 1 -> {//开除

                contents.add(context.keyValue(R.string.学生姓名, detail.studentName))
                contents.add(context.keyValue(R.string.stuNum, detail.expelStudentUniversityInfoList[0].studentNumber))
                contents.add(context.keyValue(R.string.系部, detail.expelStudentUniversityInfoList[0].facultyName))
                contents.add(context.keyValue(R.string.major, detail.expelStudentUniversityInfoList[0].majorName))
                contents.add(context.keyValue(R.string.Class, detail.expelStudentUniversityInfoList[0].className))
                val submitObject = detail.submitObject
                // A blank submitObject falls back to the instructor label; otherwise submitObject
                // becomes the label itself, e.g. submitObject "T" and teacher "Li" give "T：Li".
                if (submitObject == null || submitObject.length <= 0) {
                    contents.add(context.keyValue(R.string.instructor, detail.expelStudentUniversityInfoList[0].teacherName))
                } else {
                    contents.add(String.format(submitObject + "：%s", detail.expelStudentUniversityInfoList[0].teacherName))
                }
            }
            detail.getType() == 2 -> {//违纪
                contents.add(context.keyValue(R.string.学生姓名, detail.studentName))
                contents.add(context.keyValue(R.string.stuNum, detail.violationStudentUniversityInfoList[0].studentNumber))
                contents.add(context.keyValue(R.string.系部, detail.violationStudentUniversityInfoList[0].facultyName))
                contents.add(context.keyValue(R.string.major, detail.violationStudentUniversityInfoList[0].majorName))
                contents.add(context.keyValue(R.string.Class, detail.violationStudentUniversityInfoList[0].className))
                contents.add(context.keyValue(R.string.instructor, detail.violationStudentUniversityInfoList[0].teacherName))
            }
            detail.getType() == 3 -> {//通告
                contents.add(context.keyValue(R.string.学生姓名, detail.studentName))
                contents.add(context.keyValue(R.string.stuNum, detail.noticeStudentUniversityInfoList[0].studentNumber))
                contents.add(context.keyValue(R.string.系部, detail.noticeStudentUniversityInfoList[0].facultyName))
                contents.add(context.keyValue(R.string.major, detail.noticeStudentUniversityInfoList[0].majorName))
                contents.add(context.keyValue(R.string.Class, detail.noticeStudentUniversityInfoList[0].className))
                contents.add(context.keyValue(R.string.instructor, detail.noticeStudentUniversityInfoList[0].teacherName))
            }
            detail.getType() == 4 -> {//通报
                contents.add(context.keyValue(R.string.教职工姓名, detail.staffName))
                contents.add(context.keyValue(R.string.所在行政单位, detail.administrationName))
                contents.add(context.keyValue(R.string.通报原因, detail.noticeCause))
            }
            else -> {//重修

                contents.add(context.keyValue(R.string.学生姓名, detail.studentName))
                contents.add(context.keyValue(R.string.stuNum, detail.rebuildStudentUniversityInfoList[0].studentNumber))
                contents.add(context.keyValue(R.string.系部, detail.rebuildStudentUniversityInfoList[0].facultyName))
                contents.add(context.keyValue(R.string.major, detail.rebuildStudentUniversityInfoList[0].majorName))
                contents.add(context.keyValue(R.string.Class, detail.rebuildStudentUniversityInfoList[0].className))
                contents.add(context.keyValue(R.string.任课教师, detail.rebuildStudentUniversityInfoList[0].teacherName))
            }
        }
        // Identity rows pass an empty URL, so they are meant to show text only.
        for (st in contents) {
            findViewById<LinearLayout>(R.id.llSchool)?.addView(initContent(st,""))
        }

        when{
            detail.getType() == 1 ->{
                initExpelDetail(detail)
            }
            detail.getType() == 2 ->{
                initDisciplineDetail(detail)
            }
            detail.getType() == 3 ->{
                initNotice(detail)
            }
            detail.getType() == 4 ->{
                initCommented(detail)
            }
            else ->{
                initRebuild(detail)
            }
        }
    }


    /**
     * Two fixed rows come first, then one row per attachment. With accessoryUrl "a,b", rows 0 and
     * 1 get getOrNull(-2) and getOrNull(-1), both null, so their URL is ""; rows 2 and 3 get "a"
     * and "b".
     */
    private fun initExpelDetail(detail: ExpelBean) {
        val lists = ArrayList<String>()
        lists.add(String.format("%s", context.keyValue(R.string.开除时间, detail.expelTime)))
        lists.add(String.format("%s", context.keyValue(R.string.开除原因, detail.expelCause)))
        lists.addAll(getFiles(detail))
        for ((i, st) in lists.withIndex()) {
            // Rows after the first two are the accessories: each takes its key, in accessoryUrl's order.
            findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(st, detail.accessoryUrl?.split(",")?.getOrNull(i - 2) ?: ""))
        }
    }


    /**
     * Uses the fileUrl and fileName lists and imgUrl in place of the accessory fields used by the
     * other detail builders.
     */
    private fun initCommented(detail: ExpelBean) {
        val lists = ArrayList<String>()
        lists.addAll(getFileString(detail))
        for (st in lists) {
            // getFileString makes one row per fileUrl entry, so the index stays in range. indexOf
            // returns the first match, though, so two identical row strings both get the first
            // URL.
            findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(st,detail.fileUrl[lists.indexOf(st)]))
        }
        // The header is shown on its own only when there are no file rows, because the first file
        // row already carries the header label.
        if ((detail.fileUrl.isEmpty()) && (detail.imgUrl.isNotEmpty())){
            findViewById<TextView>(R.id.tvDesc)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvDesc)?.txtRes(R.string.附件header)
        }
        // Runs even when imgUrl is empty, which gives an empty grid.
        setImageAdapter(detail.imgUrl)
    }


    private fun initNotice(detail: ExpelBean) {
        val lists = ArrayList<String>()
        lists.add(context.keyValue(R.string.通报时间, detail.noticeTime))
        lists.add(context.keyValue(R.string.通报原因, detail.noticeCause))
        lists.addAll(getFiles(detail))
        for ((i, st) in lists.withIndex()) {
            // Rows after the first two are the accessories: each takes its key, in accessoryUrl's order.
            findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(st, detail.accessoryUrl?.split(",")?.getOrNull(i - 2) ?: ""))
        }
    }

    /**
     * Only one fixed row comes before the attachments, so the URL offset is 1, not 2.
     */
    private fun initRebuild(detail: ExpelBean) {
        val lists = ArrayList<String>()
        lists.add(context.keyValue(R.string.重修原因, detail.rebuildCause))
        lists.addAll(getFiles(detail))
        for ((i, st) in lists.withIndex()) {
            // Rows after the first one are the accessories: each takes its key, in accessoryUrl's order.
            findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(st, detail.accessoryUrl?.split(",")?.getOrNull(i - 1) ?: ""))
        }
    }

    private fun initDisciplineDetail(detail: ExpelBean) {
        val lists = ArrayList<String>()
        lists.add(context.keyValue(R.string.disciplineTime, detail.violationTime))
        lists.add(context.keyValue(R.string.违纪原因, detail.violationCause))
        lists.addAll(getFiles(detail))
        for ((i, st) in lists.withIndex()) {
            // Rows after the first two are the accessories: each takes its key, in accessoryUrl's order.
            findViewById<LinearLayout>(R.id.llContent)!!.addView(initContent(st, detail.accessoryUrl?.split(",")?.getOrNull(i - 2) ?: ""))
        }
    }

    /**
     * Lays the images out in three columns. A tap passes the clicked item's data string straight
     * to the file listener.
     */
    private fun setImageAdapter(imgs:ArrayList<String>) {
        findViewById<RecyclerView>(R.id.rvList)?.layoutManager = GridLayoutManager(context, 3)
        val adapter = ImgAdapter(imgs, context)
        adapter.setEditable(8)
        findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                onFileClick?.onFileClick(data)
            }

        })
    }



    /**
     * Example: "Cause：late" splits into ["Cause","late"], giving the key "Cause：" and the value
     * "late". A continuation row "：b.pdf" splits into ["","b.pdf"], so its key stays blank and the
     * value sits under the header row above it. A value with a second "：" loses everything after
     * it, because only kv[1] is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun initContent(detail: String, fileUrls: String): View {
        // With a null parent, attachToRoot has no effect and the inflated item root is returned.
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_sys_notice_details, null, true)
        val keyView = rootView.findViewById<TextView>(R.id.tvKey)
        val valueView = rootView.findViewById<TextView>(R.id.tvValue)
        val imageView = rootView.findViewById<ImageView>(R.id.ivValue)
        // entries have the form "key：value"
        val kv = detail.split("：")
        if (detail.contains("：")) {
            if (FileUtil().isImage(kv[1])) {
                imageView.visibility = View.VISIBLE
                valueView.visibility = View.GONE
                // The decoded form is used only for the private-server check and for glidePrivate;
                // ImageLoader2 receives the URL undecoded.
                val uri = URLDecoder.decode(fileUrls, "utf-8")
                if (uri.isPrivateSeverPath() && !fileUrls.contains("Signature")) {
                    imageView.glidePrivate(uri)
                } else{
                    ImageLoader2.loadImage(imageView,fileUrls)
                }

            } else {
                if (FileUtil().isFile(detail)) {
                    valueView.setTextColor(Color.parseColor(AppConfig.colorGreen))
                }
                if (kv.size > 1) {
                    valueView.text = kv[1]
                }
            }

        } else {
            // This text is overwritten below. With no colon, split returns [detail], so the key
            // ends up as detail followed by "：".
            keyView.text = detail
        }
        keyView.text =
            if (kv[0].isNotEmpty()) {
                "${kv[0]}："
            } else {
                ""
            }
        // Clicks pass kv[1], the displayed value text, not the fileUrls argument.
        if (FileUtil().isFile(detail)) {
            valueView.setOnClickListener {
                onFileClick?.onFileClick(kv[1])
            }
            imageView.setOnClickListener {
                onFileClick?.onFileClick(kv[1])
            }
        }

        return rootView
    }

    /**
     * Only the first entry uses the header label. Later ones start with "：" so that initContent
     * leaves their key blank. Names are matched by the URL's first index, so duplicate URLs repeat
     * the first name, and fileName needs at least as many entries as fileUrl.
     */
    private fun getFileString(detail: ExpelBean): ArrayList<String> {
        val lists = ArrayList<String>()
        detail.fileUrl?.forEach {
            if (lists.isEmpty()) {
                lists.add(context.keyValue(R.string.附件header, detail.fileName[detail.fileUrl.indexOf(it)]))
            } else {
                lists.add(String.format("：%s",detail.fileName[detail.fileUrl.indexOf(it)]))
            }
        }

        return lists
    }

    /**
     * Each comma-separated key in accessoryUrl is looked up in accessory in order. When
     * accessoryUrl is null, or accessory is null, no rows are made at all.
     */
    private fun getFiles(detail: ExpelBean): ArrayList<String> {
        val lists = ArrayList<String>()
        if (detail.accessoryUrl != null) {
            for (key in detail.accessoryUrl.split(",").toTypedArray()) {
                if (lists.isEmpty()) {
                    if (detail.accessory !=null) {
                        lists.add(context.keyValue(R.string.附件header, detail.accessory[key]))
                    }
                } else{
                    if (detail.accessory !=null) {
                        lists.add(String.format("：%s",detail.accessory[key]))
                    }
                }
            }
        }
        return lists
    }

    /**
     * Called with the image grid item's data or with a row's value text.
     */
    interface OnFileClickListener{
        fun onFileClick(uri:String?)
    }

    /**
     * Passing null removes the listener.
     */
    fun setOnFileClick(onFileClick: OnFileClickListener?) {
        this.onFileClick = onFileClick
    }
}
