/*
 * Builds a read-only card for one leave request (LeaveDTOBean) or one leave-continuation request
 * (LeaveContinueDTOBean). Construction inflates the attendance_detail layout into this
 * LinearLayout and caches its child views. Then initDetail or initContinueDetail fills the header,
 * the status icon, the attachment grid, the notice and off-campus flags, the photos, and a list of
 * key/value rows. Every image tap goes to the single callback stored by setOnImgClick.
 * setContactVisible must be called before the init*Detail method, because mContact is read only
 * while the rows are built.
 */
package com.norroza.online.edu.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter

import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.keyValue
import unnamed.resKeyValue
import unnamed.txtRes
import unnamed.toDateHourMinute

class AttendanceDetail : LinearLayout {
    /**
     * Attachment URLs split from the accessory string. The same list object is handed to
     * ImgAdapter and to onImgClick, so the adapter's items and the URLs passed on click are the
     * same entries.
     */
    private val pic = arrayListOf<String>()

    companion object {
        private var TAG = "AttendanceDetails"
    }

    private var llContent: LinearLayout? = null
    /**
     * Defaults to 0, which adds the emergency contact and phone rows. Any other value set through
     * setContactVisible leaves them out.
     */
    private var mContact: Int = 0

    /**
     * Receives a list of image URLs and the index of the tapped one. While it is null, every tap
     * handler in this class does nothing.
     */
    private var onImgClick: ((ArrayList<String>, Int) -> Unit?)? = null
    private var tvName: TextView? = null
    private var tvReason: TextView? = null
    private var tvState: ImageView? = null
    private var rv: RecyclerView? = null
    private var llFile: LinearLayout? = null
    private var isNotice: TextView? = null

    private var isLeave: TextView? = null
    private var llLeave: RelativeLayout? = null
    private var ivSafe: ImageView? = null
    private var llParent: RelativeLayout? = null
    private var ivParent: ImageView? = null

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


    private fun init() {
        // With attachToRoot true the layout's children are added to this view, and the returned
        // view is this view, so the findViewById calls below search its own children.
        val view: View = LayoutInflater.from(context).inflate(R.layout.attendance_detail, this as ViewGroup, true)
        tvName = view.findViewById(R.id.tvName)
        tvReason = view.findViewById(R.id.tvReason)
        llContent = view.findViewById(R.id.llContent)
        llFile = view.findViewById(R.id.llFile)
        rv = view.findViewById(R.id.rv)
        tvState = view.findViewById(R.id.tvState)
        isNotice = view.findViewById(R.id.tvIsConnect)
        isLeave = view.findViewById(R.id.tvIsLeave)
        llLeave = view.findViewById(R.id.llLeave)
        llParent = view.findViewById(R.id.llParent)
        ivParent = view.findViewById(R.id.ivParent)
        ivSafe = view.findViewById(R.id.ivSafe)

        // Attachment thumbnails are laid out three per row.
        rv?.layoutManager = GridLayoutManager(context, 3)
    }

    /**
     * Fills every part of the card from one request, in a fixed order, and appends one row per
     * entry of contentList to llContent. Rows already in llContent are not removed.
     */
    fun initDetail(detail: AttendanceDetails.LeaveDTOBean) {
        tvName?.keyValue(R.string.申请人, detail.userName)
        tvReason?.text = TextStyleUtils.highlightText(context.keyValue(R.string.attendance_reason, detail.leaveCause), context.getString(R.string.attendance_reason), "#999999", 1f)
        // A withdrawState of 2 takes priority over isDone. Otherwise isDone 0, isDone 1 and any
        // other value each select one of three status icons.
        when (detail.withdrawState) {
            2 -> {
                tvState?.setImageDrawable(context.resources.getDrawable(R.drawable.status_ycx))
            }
            else -> {
                when {
                    detail.isDone == 0 -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_dsh))

                    }
                    detail.isDone == 1 -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_wtg))
                    }
                    else -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_ytg))
                    }
                }
            }
        }
        // An accessory string of 5 characters or fewer is treated as having no attachments, and
        // the grid stays in its layout state. A string such as "a.jpg,b.jpg" (11 characters) fills
        // the grid.
        if (detail.leaveAccessory.length > 5) initFiles(detail.leaveAccessory)

        // If the application instance or userInfo is null, the comparison is null != 2, which is
        // true, so this block still runs. A pending request (isDone 0) shows the notice only when
        // it has more than one approval entry.
        if (MyApplication.getInstance()?.userInfo?.isDouble != 2) {
            if (MyApplication.getInstance()?.userInfo?.type != 2) {
                if (detail.isDone == 0) {
                    if (detail.leaveApprovalDTOList.size > 1)
                        isNotice?.visibility = View.VISIBLE
                } else {

                    isNotice?.visibility = View.VISIBLE
                }
            }
        }
        if (detail.leaveSchool == 1) {
            isLeave?.text = (TextStyleUtils.highlightText(context.resKeyValue(R.string.是否离校, R.string.isLeave), context.getString(R.string.是否离校), "#999999", 1f))
            llLeave?.visibility = View.VISIBLE
            // An exception from loading promisePhotos is caught and printed, so the rest of the
            // card is still filled.
            try {
                ImageLoader2.loadImageWithCache(context, ivSafe, detail.promisePhotos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Wraps the single promise photo URL in a new list and reports index 0.
            ivSafe?.setOnClickListener {
                if (onImgClick != null) {
                    val photos = arrayListOf<String>()
                    photos.add(detail.promisePhotos)
                    onImgClick?.invoke(photos, 0)
                }
            }

        } else {
            isLeave?.text = (TextStyleUtils.highlightText(context.resKeyValue(R.string.是否离校, R.string.notLeave), context.getString(R.string.是否离校), "#999999", 1f)
                    )
        }
        // The signature image is shown and loaded only when signatureForm is non-empty. The click
        // listener below is set in both cases.
        if (!TextUtils.isEmpty(detail.signatureForm)) {
            llParent?.visibility = View.VISIBLE
            ImageLoader2.loadImageWithCache(context, ivParent, detail.signatureForm)
        }
        ivParent?.setOnClickListener {
            if (onImgClick != null) {
                val photos = arrayListOf<String>()
                photos.add(detail.signatureForm)
                onImgClick?.invoke(photos, 0)
            }
        }
        // Whatever the block above decided, the notice visibility is set again here from
        // leaveSchool alone: 1 shows it, any other value hides it.
        if (detail.leaveSchool != 1) {
            isNotice?.visibility = View.GONE
        } else {
            isNotice?.visibility = View.VISIBLE
        }
        // Changes only the notice text when isContact is not 1. It leaves the visibility set above
        // unchanged.
        if (detail.isContact != 1) {
            isNotice?.txtRes(R.string.暂没有联系家长及相关宿管)
        }

        // Rows are added in this order: class, launch time, type, duration, start, end, and then
        // the two contact rows when they are included. The class value joins four names with
        // hyphens, for example "U-F-M-C".
        val contentList = arrayListOf<String>()
        contentList.add(
                context.keyValue(
                        R.string.所在班级,
                        "${detail.universityName}-${detail.facultyName}-${detail.majorName}-${detail.classesName}"
                )
        )
        // This row is plain concatenation rather than keyValue. initContent splits only on a
        // full-width "：", so if the launchTime string lacks one, the whole line goes into the key
        // view.
        contentList.add(context.getString(R.string.launchTime) + detail.createTime)

        // A type of 0 selects the attendance1 label. Every other value, including unexpected ones,
        // selects attendance2.
        if (detail.getType() == 0) {
            contentList.add(
                    context.resKeyValue(
                            R.string.attendance_type, R.string.attendance1
                    )
            )
        } else {
            contentList.add(context.resKeyValue(R.string.attendance_type, R.string.attendance2))
        }

        // The duration is multiplied by 1000 before formatting, so a value of 90 reaches
        // formatDurationDm as 90000.
        contentList.add(context.keyValue(R.string.attendance_times, DateUtils.formatDurationDm(detail.leaveTime * 1000)))
        contentList.add(context.keyValue(R.string.开始时间, detail.startTime.toDateHourMinute()))
        contentList.add(context.keyValue(R.string.结束时间, detail.endTime.toDateHourMinute()))
        if (mContact == 0) {
            contentList.add(context.keyValue(R.string.attendance_person, detail.emergencyContacts))
            contentList.add(context.keyValue(R.string.attendance_person_phone, detail.emergencyPhone))
        }
        contentList.forEach {
            llContent?.addView(initContent(it))
        }
    }

    /**
     * Works step for step like initDetail, using continueCause, continueAccessory and
     * continueTime. The class row shows classInfo as it is instead of joining four names.
     */
    fun initContinueDetail(detail: AttendanceDetails.LeaveContinueDTOBean) {
        tvName?.keyValue(R.string.申请人, detail.userName)
        tvReason?.text = TextStyleUtils.highlightText(context.keyValue(R.string.attendance_reason, detail.continueCause), context.getString(R.string.attendance_reason), "#999999", 1f)
        when (detail.withdrawState) {
            2 -> {
                tvState?.setImageDrawable(context.resources.getDrawable(R.drawable.status_ycx))
            }
            else -> {
                when {
                    detail.isDone == 0 -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_dsh))

                    }
                    detail.isDone == 1 -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_wtg))
                    }
                    else -> {
                        tvState?.setImageDrawable(context.resources.getDrawable(R.mipmap.status_ytg))
                    }
                }
            }
        }
        // Uses the same 5-character threshold as initDetail, applied to continueAccessory.
        if (detail.continueAccessory.length > 5) initFiles(detail.continueAccessory)

        if (MyApplication.getInstance()?.userInfo?.isDouble != 2) {
            if (MyApplication.getInstance()?.userInfo?.type != 2) {
                if (detail.isDone == 0) {
                    if (detail.leaveApprovalDTOList.size > 1)
                        isNotice?.visibility = View.VISIBLE
                } else {

                    isNotice?.visibility = View.VISIBLE
                }
            }
        }
        if (detail.leaveSchool == 1) {
            isLeave?.text = (
                    TextStyleUtils.highlightText(context.resKeyValue(R.string.是否离校, R.string.isLeave), context.getString(R.string.是否离校), "#999999", 1f)
                    )
            llLeave?.visibility = View.VISIBLE
            try {
                ImageLoader2.loadImageWithCache(context, ivSafe, detail.promisePhotos)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ivSafe?.setOnClickListener {
                if (onImgClick != null) {
                    val photos = arrayListOf<String>()
                    photos.add(detail.promisePhotos)
                    onImgClick?.invoke(photos, 0)
                }
            }

        } else {
            isLeave?.text = (
                    TextStyleUtils.highlightText(context.resKeyValue(R.string.是否离校, R.string.notLeave), context.getString(R.string.是否离校), "#999999", 1f)
                    )
        }
        if (!TextUtils.isEmpty(detail.signatureForm)) {
            llParent?.visibility = View.VISIBLE
            ImageLoader2.loadImageWithCache(context, ivParent, detail.signatureForm)
        }
        ivParent?.setOnClickListener {
            if (onImgClick != null) {
                val photos = arrayListOf<String>()
                photos.add(detail.signatureForm)
                onImgClick?.invoke(photos, 0)
            }
        }
        // Here too, leaveSchool alone sets the final notice visibility, overriding the user and
        // approval checks above.
        if (detail.leaveSchool != 1) {
            isNotice?.visibility = View.GONE
        } else {
            isNotice?.visibility = View.VISIBLE
        }
        if (detail.isContact != 1) {
            isNotice?.txtRes(R.string.暂没有联系家长及相关宿管)
        }

        val contentList = arrayListOf<String>()
        contentList.add(
                context.keyValue(
                        R.string.所在班级,
                        detail.classInfo
                )
        )
        contentList.add(context.getString(R.string.launchTime) + detail.createTime)

        if (detail.getType() == 0) {
            contentList.add(
                    context.resKeyValue(
                            R.string.attendance_type, R.string.attendance1
                    )
            )
        } else {
            contentList.add(context.resKeyValue(R.string.attendance_type, R.string.attendance2))
        }

        // Scaled by 1000 before formatting, the same way as leaveTime in initDetail.
        contentList.add(
                context.keyValue(R.string.attendance_times, DateUtils.formatDurationDm(detail.continueTime * 1000))
        )
        contentList.add(context.keyValue(R.string.开始时间, detail.startTime.toDateHourMinute()))
        contentList.add(context.keyValue(R.string.结束时间, detail.endTime.toDateHourMinute()))
        // The contact rows depend on mContact, so setContactVisible has to run before this method.
        if (mContact == 0) {
            contentList.add(context.keyValue(R.string.attendance_person, detail.emergencyContacts))
            contentList.add(context.keyValue(R.string.attendance_person_phone, detail.emergencyPhone))
        }
        contentList.forEach {
            llContent?.addView(initContent(it))
        }
    }


    // Builds a row; "key：value" text is split into the key and value views
    private fun initContent(content: String): View {
        // With a null root, inflate ignores attachToRoot and returns the item view unattached. The
        // caller adds it to llContent.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_attendance, null, true)
        val tvKey: TextView = view.findViewById(R.id.tvKey)
        val tvValue: TextView = view.findViewById(R.id.tvValue)
        if (content.contains("：")) {
            // Splits on the full-width colon and drops trailing empty parts. "Reason：sick" gives
            // ["Reason", "sick"], so the key is "Reason：" and the value is "sick". "Reason：" gives
            // ["Reason"], so the value view keeps its layout text.
            val split = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            tvKey.text = split[0] + "："
            // Splits the string a second time, which gives the same element as split[1]. With
            // "A：B：C" only "B" becomes the value.
            if (split.size > 1) tvValue.text = content.split("：".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
        } else {
            // Text without a full-width colon goes entirely into the key view.
            tvKey.text = content
        }

        return view
    }

    /**
     * Shows the grid and replaces the contents of pic, so a second call does not pile up old URLs.
     * "a.jpg,b.jpg," becomes ["a.jpg", "b.jpg"] because the trailing empty part is dropped.
     */
    private fun initFiles(imgs: String) {
        llFile?.visibility = View.VISIBLE
        pic.clear()
        imgs.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
            pic.add(it)
        }
        setAdapter()
    }

    private fun setAdapter() {
        // Builds a new adapter on each call, backed by the shared pic list.
        val adapter = ImgAdapter(pic, context)
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (onImgClick != null) {
                    // Passes the whole pic list with the tapped position, so the receiver gets all
                    // attachments and the start index.
                    onImgClick?.invoke(pic, pos)
                }
            }
        })

        adapter.setEditable(View.GONE)
        rv?.adapter = adapter
    }

    /**
     * Only the comparison with 0 matters: 0 keeps the contact rows and any other value hides them.
     * It affects only init*Detail calls made after this one.
     */
    fun setContactVisible(visible: Int) {
        mContact = visible
    }

    /**
     * Replaces any earlier callback. Tap handlers already attached read this field when tapped, so
     * they use the newest callback. The callback's return value is ignored.
     */
    fun setOnImgClick(callback: (ArrayList<String>, Int) -> Unit?) {
        onImgClick = callback
    }
}
