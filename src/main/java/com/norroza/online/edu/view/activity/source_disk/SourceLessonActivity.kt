/*
 * Shows one lesson resource's details and its chapter and extended resource lists, loading them
 * through a chain of async requests chosen by the launch extras. A sourceId loads public details,
 * a bookId loads private details and then the version list, and a caseId loads a single case; the
 * first two end in showDetails and the last in showCaseDetail. Both call initFragment, which
 * builds the two page fragments, gives them a version id, and fetches chapters and then extended
 * resources into record and extendRecord. setFragment then passes those lists to the fragments and
 * picks which tabs to show. The shared detail, selectPos and shelfStatus fields drive version
 * switching, approval viewing and multi-select.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.BookVersion
import com.norroza.online.edu.api.bean.response.source_disk.PointSource
import com.norroza.online.edu.api.bean.response.source_disk.SourceTree
import com.norroza.online.edu.api.bean.response.source_disk.SourceVersionDetails
import com.norroza.online.edu.api.bean.response.source_disk.VersionApprove
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.common.adapter.source_disk.SourceApproveAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.source_disk.ChapterSourceFragment
import com.norroza.online.edu.view.fragment.source_disk.ExtendSourceFragment
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.NoScrollViewPager

import java.net.URLDecoder

import kotlinx.android.synthetic.main.activity_source_lesson.*

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.glidePrivate
import unnamed.isPrivateSeverPath
import unnamed.txtRes

class SourceLessonActivity : UIActivity() {
    private val TAG = SourceLessonActivity::class.java.name
    /**
     * Index into detail.bookVersionList of the version now shown; it stays -1 until showDetails
     * sets it to 0, and setVersion reads it without a bounds check.
     */
    private var selectPos = -1
    /**
     * Set by whichever details request succeeds, and read by every display and version method
     * after that.
     */
    private var detail: SourceVersionDetails? = null
    private val pageSize = 10
    private var pageNum = 1 //当前页数
    /**
     * Chapter tree rows for the current version; frg1 receives this same list in setFragment.
     */
    private val record: ArrayList<SourceTree> = ArrayList()
    /**
     * Both fragments are rebuilt on each initFragment call, so the references here always point to
     * the pages the ViewPager currently holds.
     */
    private var frg1: ChapterSourceFragment? = null
    private var frg2: ExtendSourceFragment? = null
    /**
     * Extended resource groups for the current version; frg2 receives this same list in
     * setFragment.
     */
    private val extendRecord = arrayListOf<PointSource>()
    /**
     * Shelf status from the launch extras; only 2 or 4 make the approval bar llApprove visible.
     */
    private var shelfStatus = 0 //暂存当前状态
    /**
     * Id last passed to a details request; the sourceId and bookId paths set it, but the caseId
     * path does not.
     */
    private var bookId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_source_lesson)
        ImmersionBar.with(this).statusBarColor(R.color.green_txt).statusBarDarkFont(false).init()
        init()
    }

    private fun init() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // The multi-select label carries a space on each side, and the click handler tells the
        // modes apart by comparing against this exact padded text.
        tvChoice.text = " ${getString(R.string.多选)} "
        tvChoice.setOnClickListener {
            // Each tap swaps the label; the other mode's label is set through txtRes with no
            // padding, which is the text the checks below compare against.
            if(tvChoice.text == " ${getString(R.string.多选)} ")//多选/取消多选切换
                tvChoice.txtRes(R.string.取消多选)
            else
                tvChoice.text = " ${getString(R.string.多选)} "
            // The approval bar hides while multi-select is on, and also whenever shelfStatus is
            // not 2 or 4. For example, with shelfStatus 2 and multi-select just turned off, it
            // becomes visible.
            llApprove.visibility = if(tvChoice.text == getString(R.string.取消多选)
                    || !(shelfStatus == 2 || shelfStatus == 4))
                View.INVISIBLE
            else
                View.VISIBLE
            // Both fragments switch to check mode exactly when the label reads the
            // cancel-multi-select text.
            frg1?.setCheckModel(tvChoice.text == getString(R.string.取消多选))
            frg2?.setCheckModel(tvChoice.text == getString(R.string.取消多选))
        }
        //切换
        rgTab.setOnCheckedChangeListener { _, i -> if (R.id.T1 == i) vpPager.currentItem =
            0 else vpPager.currentItem = 1 }
        //切换版本
        tvVersionName.setOnClickListener { showVersionWindow() }
        val intent = intent
        // Each positive id starts its own request chain, so the extras are expected to carry only
        // one of sourceId, bookId or caseId.
        intent?.extras?.let { bundle ->
           if(bundle.getInt("sourceId") > 0) {
               // The spacer and the favourite icon appear only for public resources opened by
               // sourceId.
               tvSpace.visibility = View.VISIBLE
               ivLike.visibility = View.VISIBLE
               getSourceDetails(bundle.getInt("sourceId"))
           }
            if(bundle.getInt("bookId") > 0) getBookDetails(bundle.getInt("bookId"), bundle.getInt("status"))
            if(bundle.getInt("caseId") > 0) getCaseDetails(bundle.getInt("caseId"))
        }
    }

    /**
     * Public details path: stores the id, loads the details, then calls showDetails directly with
     * no separate version request.
     */
    private fun getSourceDetails(bookId: Int) {
        showLoading(TAG)
        this.bookId = bookId
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_PUBLIC_SOURCE_DETAILS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The parsed response replaces detail as a whole; on failure detail keeps its old
                // value and only a toast is shown.
                detail = GsonUtil.fromJson(resp?.data, SourceVersionDetails::class.java) as SourceVersionDetails
                showDetails()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("bookId", bookId))
    }

    /**
     * Private details path: keeps bookId and shelfStatus in fields for later use by setVersion and
     * the approval bar, then needs a second request for the versions.
     */
    private fun getBookDetails(bookId: Int, shelfStatus: Int) {
        this.bookId = bookId
        this.shelfStatus = shelfStatus
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_PRIVATE_SOURCE_DETAILS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                detail = GsonUtil.fromJson(resp?.data, SourceVersionDetails::class.java) as SourceVersionDetails
                // The version list comes from its own request, and showDetails runs only after
                // that request succeeds.
                getSourceVersion(bookId, shelfStatus)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("bookId", bookId), Param("shelfStatus", shelfStatus))
    }

    /**
     * Case path: the id is sent as the "id" parameter, and success leads to showCaseDetail instead
     * of showDetails.
     */
    private fun getCaseDetails(bookId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_CASE_DETAILS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                detail = GsonUtil.fromJson(resp?.data, SourceVersionDetails::class.java) as SourceVersionDetails
                showCaseDetail()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("id", bookId))
    }

    //获取教案版本列表
    private fun getSourceVersion(bookId: Int, status: Int) {
        // Asks for versions with draft fixed at 2 together with the shelf status passed in.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_SOURCE_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The server list replaces detail.bookVersionList in place; if detail is null
                // nothing is stored, and showDetails then returns without doing anything.
                detail?.let {
                    it.bookVersionList.clear()
                    it.bookVersionList.addAll(GsonUtil.parseList(resp?.data, BookVersion::class.java))
                }
                showDetails()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("bookId", bookId), Param("shelfStatus", status), Param("draft", 2))
    }


    //收藏资源
    fun collectSource(bookId: Int, collect: Boolean) {
        // The endpoint is the collect or the cancel prefix with the id appended. For example,
        // collect=false with id 7 requests CANCEL_COLLECT_SOURCE followed by "7".
        OkHttpUtil.getInstance().requestPut(if (collect) SourceDiskApi.COLLECT_SOURCE + bookId else SourceDiskApi.CANCEL_COLLECT_SOURCE + bookId, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The icon changes only after the server confirms, so a failed call leaves the
                // previous favourite state on screen.
                ivLike.isSelected = collect
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookId", bookId))
    }

    //单次显示详情
    @SuppressLint("SetTextI18n")
    private fun showCaseDetail() {
        // Case view: shows uploader and update date, and hides all version controls because a case
        // has one fixed version.
        detail?.apply {
            tvLessonName.text = name
            tvTeacher.text = "${getString(R.string.uploadUser)}：${uploadUserName}"
            tvDate.text = "${getString(R.string.updateDate)}：${DateUtils.formatDateTime(updateDate)}"
            ivLike.isSelected = collect //收藏状态
            tvLine.visibility = View.GONE
            tvVersionName.visibility = View.GONE
            tvVersion.visibility = View.GONE
            ivState.visibility = if (great == 1) View.VISIBLE else View.GONE //精品

            // Each tap asks for the opposite of the icon's current selected state.
            ivLike.setOnClickListener { collectSource(id, !ivLike.isSelected) }

            ivLesson.setOnClickListener { showImgDialog(arrayListOf(frontCover), 0) } //显示图片
            // The cover URL is URL-decoded as UTF-8 first. A private-server path with no
            // "Signature" in it loads through glidePrivate; every other path loads cropped through
            // ImageLoader2.
            val path = URLDecoder.decode(frontCover, "utf-8")
            if (path.isPrivateSeverPath() && !path.contains("Signature")) {
                ivLesson.glidePrivate(path)
            } else {
                ImageLoader2.loadImageCropped(this@SourceLessonActivity, ivLesson, path)
            }
            // Type 1 makes initFragment use detail.bookVersionId through setCaseVersion instead of
            // the version list.
            initFragment(1)
        }
    }

    /**
     * 显示详情
     */
    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        detail?.apply {
            tvLessonName.text = name
            tvTeacher.text = author
            // Version controls appear only when there are at least two versions, so a single
            // version shows no switcher.
            if (bookVersionList.size <= 1) {
                tvLine.visibility = View.GONE
                tvVersionName.visibility = View.GONE
                tvVersion.visibility = View.GONE
            } else {
                tvLine.visibility = View.VISIBLE
                tvVersionName.visibility = View.VISIBLE
                tvVersion.visibility = View.VISIBLE
            }
            tvPress.text = publisher
            ivLike.isSelected = collect //收藏状况
            // Both ISBNs present gives two lines. Neither present gives "ISBN：-". Only one present
            // shows that one; for example, isbn10 "X" with isbn13 empty gives "ISBN：X".
            if (!isbn10.isNullOrEmpty() && !isbn13.isNullOrEmpty()) {
                tvISBN.text = "ISBN：${isbn10}\n(13位ISBN：${isbn13})"
            } else if (isbn10.isNullOrEmpty() && isbn13.isNullOrEmpty()) {
                tvISBN.text = "ISBN：-"
            } else {
                tvISBN.text = "ISBN：${if (isbn13.isNullOrEmpty()) isbn10 else isbn13}"
            }
            ivState.visibility = if (great == 1) View.VISIBLE else View.GONE //精品
            if (bookVersionList.isNotEmpty()) //更多版本
                // Only the bracketed count part is colored green. For example, with 3 versions the
                // count string formatted with 3 is colored inside the more-versions label.
                tvVersion.text = TextStyleUtils.colorText(
                    "${getString(R.string.更多版本)}\n(${getString(R.string.共多少版本, bookVersionList.size)})",
                    "(${getString(R.string.共多少版本, bookVersionList.size)})",
                    AppConfig.colorGreen
                )
            if (!bookVersionList.isNullOrEmpty())
                // The first version's label uses the same uploader(date) format as the rows in
                // showVersionWindow, but without the great suffix.
                tvVersionName.text =
                    "${bookVersionList.first().uploadUserName}(${
                        DateUtils.formatDateTime(
                            bookVersionList.first().createTime
                        )
                    })"
            ivLike.setOnClickListener { collectSource(id, !ivLike.isSelected) }
            ivLesson.setOnClickListener { showImgDialog(arrayListOf(frontCover), 0) } //显示图片
            ImageLoader2.loadImageSizedToView(this@SourceLessonActivity, ivLesson, frontCover)
            // Resets the selection to the first version before the fragments are built, so
            // setVersion reads index 0.
            selectPos = 0
            // With an empty version list no fragments are created and no chapter or extended
            // requests are made.
            if (bookVersionList.isNotEmpty()) initFragment(2)
        }
    }

    //初始化fragment
    private fun initFragment(type: Int) {
        // Builds new fragments each time, so the adapter below always receives fresh instances.
        frg1 = ChapterSourceFragment()
        frg2 = ExtendSourceFragment()
        // The chosen setter hands the fragments their bundle and starts the chapter request before
        // the adapter is attached.
        if (type == 1) setCaseVersion() else setVersion()
        vpPager.adapter = FragmentViewPagerAdapter(
            supportFragmentManager,
            arrayListOf<Fragment>(frg1!!, frg2!!)
        )
    }

    // 版本选择展示
    @SuppressLint("SetTextI18n")
    private fun setVersion() {
        // Uses the selected version's createTime as the update date, so this call needs selectPos
        // to be a valid index into a non-empty version list.
        tvDate.text = "${getString(R.string.updateDate)}：${DateUtils.formatDateTime(detail!!.bookVersionList[selectPos].createTime)}"
        val bundle = Bundle()
        bundle.putInt("bookVersionId", detail!!.bookVersionList[selectPos].id)
        bundle.putInt("shelfStatus", shelfStatus)
        frg1?.setType(bundle)
        frg2?.setType(bundle)
        // The approval bar follows shelfStatus here, whatever the current multi-select label is.
        if (shelfStatus == 2 || shelfStatus == 4) llApprove.visibility = View.VISIBLE
        else llApprove.visibility = View.INVISIBLE
        getChapterList(detail!!.bookVersionList[selectPos].id)
        // The click handler reads selectPos when it is tapped, so after a version switch it
        // fetches approvals for the newly chosen version.
        tvSee.setOnClickListener { getApproveList(detail!!.bookVersionList[selectPos].id) }//查看审批
    }

    private fun setCaseVersion() {
        val bundle = Bundle()
        bundle.putInt("bookVersionId", detail!!.bookVersionId)
        // Case fragments always get shelfStatus 3, whatever value the shelfStatus field holds.
        bundle.putInt("shelfStatus", 3)
        frg1?.setType(bundle)
        frg2?.setType(bundle)
        getChapterList(detail!!.bookVersionId)
        tvSee.setOnClickListener { getApproveList(detail!!.bookVersionId) }//查看审批
    }

    //选择切换版本
    private fun showVersionWindow() {
        // One label per version, in list order, so each label's position matches the index into
        // bookVersionList; versions with great == 1 get the great text added.
        val arr = arrayListOf<String>()
        detail!!.bookVersionList.forEach {
            arr.add("${it.uploadUserName}(${DateUtils.formatDateTime(it.createTime)})${if (it.great == 1) " ${getString(R.string.great)}" else ""}")
        }
        val contentView = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val fl = contentView.findViewById<LinearLayout>(R.id.fl_container_pop_top)
        val tv = contentView.findViewById<TextView>(R.id.title_pop_top)
        val close = contentView.findViewById<TextView>(R.id.close_pop)
        arr.forEach { str ->
            (layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView).also {
                it.text = str
                // The tag stores the row's list position; a tap reads it back as the new
                // selectPos.
                it.tag = arr.indexOf(str)
                // The row matching the current selection is shown as selected.
                it.isSelected = arr.indexOf(str) == selectPos
                val tv1 = it
                it.setOnClickListener {
                    selectPos = tv1.tag as Int
                    tvVersionName.text = arr[selectPos]
                    // setVersion reloads chapters and extended resources for the chosen version
                    // before the popup closes.
                    setVersion()
                    popup.dismiss()
                }
                fl.addView(it)
            }
        }
        tv.text = getString(R.string.更多版本)
        close.setOnClickListener { popup.dismiss() }
        popup.setBackgroundDrawable(drawable)
        popup.isOutsideTouchable = false
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        // The popup opens anchored below tvTitle.
        popup.showAsDropDown(tvTitle)
    }

    //获取审批流程
    private fun getApproveList(bookVersionId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_SOURCE_APPROVE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val res: ArrayList<VersionApprove> = GsonUtil.parseList(resp?.data, VersionApprove::class.java)
                showMenuPop(res)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        },getToken(), Param("bookVersionId", bookVersionId))
    }


    /**
     * 查看审批流程
     */
    private fun showMenuPop(lst: ArrayList<VersionApprove>) {
        val contentView = layoutInflater.inflate(R.layout.pop_round2_list, null)
        // Full-screen popup whose RecyclerView lists the approval steps through
        // SourceApproveAdapter.
        val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val container = contentView.findViewById<LinearLayout>(R.id.fl_container_pop_top)
        val close = contentView.findViewById<TextView>(R.id.close_pop)
        val ll = contentView.findViewById<LinearLayout>(R.id.ll_pop)
        val rv = contentView.findViewById<RecyclerView>(R.id.rv_recyclerView)
        rv.layoutManager = LinearLayoutManager(this@SourceLessonActivity)
        rv.adapter = SourceApproveAdapter(lst)
        close.txtRes(R.string.close)
        close.setOnClickListener { popup.dismiss() }
        popup.setBackgroundDrawable(drawable)
        popup.isOutsideTouchable = false
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        popup.showAsDropDown(tvDir)
    }

    /**
     * First step of the list chain. The loading shown here is dismissed by getExtendList on
     * success, or by either request's failure handler.
     */
    private fun getChapterList(bookVersionId: Int) {
        showLoading(TAG)
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("bookVersionId", bookVersionId)) //版本序号
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_SOURCE_TREE2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseList(resp?.data, SourceTree::class.java)
                // On page 1 the old rows are cleared, so a reload replaces the list instead of
                // appending to it.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(res)
                // The extended request starts only after chapters arrive, so setFragment always
                // sees both lists filled for the same version.
                getExtendList(bookVersionId)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        },getToken(), list)
    }

    /**
     * 展开首个含资源的章节，返回是否找到
     */
    private fun findFirst(lst: ArrayList<SourceTree>): Boolean {
        // Depth-first walk. Example: root A has no resources but its sub-item B does, so B.isOpen
        // becomes true and the walk stops. Later matches stay closed.
        lst.forEach {
            if (!it.chapterResourceList.isNullOrEmpty()) {
                it.isOpen = true
                return true
            }
            if (!it.subList.isNullOrEmpty()) {
                if (findFirst(it.subList)) return true
            }
        }
        return false
    }

    //获取拓展资源
    private fun getExtendList(bookVersionId: Int) {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("bookVersionId", bookVersionId))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_EXTEND_SOURCE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Same page-1 reset as the chapter list before new groups are appended.
                if (pageNum == 1) {
                    extendRecord.clear()
                }
                val res = GsonUtil.parseList(resp?.data, PointSource::class.java)
                extendRecord.addAll(res)
                setFragment()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        },getToken(), list)
    }


    /**
     * 首个拓展分组是否有资源
     */
    private fun hasExtend(): Boolean {
        // The loop returns on its first element, so only the first group's bookExtendResourceList
        // decides the result; an empty extendRecord gives false.
        extendRecord.forEach {
            return !it.bookExtendResourceList.isNullOrEmpty()
        }
        return false
    }

    private fun setFragment() {
        frg1?.setRecord(record)
        frg2?.setRecord(extendRecord)
        // findFirst also opens the first chapter that has resources, so it must run after the
        // record list has been given to frg1.
        val chapterFound = findFirst(record)
        val extendFound = hasExtend()
        // The branches below set the final tab visibility in every case.
        rgTab.visibility = if (!chapterFound && !extendFound) View.VISIBLE else View.GONE
        // Both kinds found: page 0 with both tabs. Only chapters: page 0 with T2 hidden. Only
        // extended: page 1 with T1 hidden and T2 checked. Neither: the tab bar is hidden.
        if (chapterFound && extendFound) {
            vpPager.setCurrentItem(0)
            rgTab.visibility = View.VISIBLE
            T1.visibility = View.VISIBLE
            T1.isChecked = true
            T2.visibility = View.VISIBLE
        } else if (chapterFound && !extendFound) {
            vpPager.setCurrentItem(0)
            rgTab.visibility = View.VISIBLE
            T1.visibility = View.VISIBLE
            T1.isChecked = true
            T2.visibility = View.GONE
        } else if (!chapterFound && extendFound) {
            vpPager.setCurrentItem(1)
            rgTab.visibility = View.VISIBLE
            T1.visibility = View.GONE
            T2.isChecked = true
            T2.visibility = View.VISIBLE
        } else {
            rgTab.visibility = View.GONE
        }
    }

    /**
     * Opens the image viewer at index pos of the given list; the cover click handlers pass a
     * one-item list with pos 0.
     */
    fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, TAG)
    }

}
