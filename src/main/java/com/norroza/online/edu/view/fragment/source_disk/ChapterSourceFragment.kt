/*
 * Shows a book's chapter resource tree in a RecyclerView, where each resource can be opened in a
 * player or web page or saved to the user's disk. The host pushes data in through setRecord, the
 * book version through setType and the selection mode through setCheckModel. The adapter is built
 * lazily in onStart over the same record list, so later in-place updates show up after a notify.
 * The select-all box and the expand/collapse label both walk the SourceTree recursively. They
 * change node flags and then redraw the whole list.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.BookChapterResource
import com.norroza.online.edu.api.bean.response.source_disk.SourceTree
import com.norroza.online.edu.common.adapter.source_disk.ChapterTreeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity

import org.json.JSONArray

import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 章节资源fragment
 */
class ChapterSourceFragment : UIFragment() {
    private val TAG = javaClass.name
    private var isVisibleToUser = false
    private  var adapter:ChapterTreeAdapter? = null
    /**
     * The adapter holds this exact list instance, so it is refilled in place and never reassigned.
     */
    private val record = arrayListOf<SourceTree>()
    private var needRefresh = false
    private var needChecked = false

    /**
     * Stays -1 until setType supplies a value, and save2Disk appends it to the request URL.
     */
    private var bookVersionId = -1
    private var shelfStatus = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return  inflater.inflate(R.layout.chapter_source_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()

    }
    /**
     * Runs after the view exists, because every lookup here goes through requireView(). It wires
     * the select-all box, the save button and the directory toggle label.
     */
    @SuppressLint("SetTextI18n")
    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(mContext)

        // Sets or clears isSelect on every node at every depth, then redraws the whole list.
        requireView().findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener{ compoundButton, b ->
            checkAll(record,b)
            adapter?.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            //保存至网盘
            if(adapter != null ){
                if(adapter!!.getChecked().isEmpty()){
                    ToastUtils.showResToast(R.string.selectSourceToast)
                } else{
                    save2Disk(adapter!!.getChecked())
                }
            }

        }
        requireView().findViewById<TextView>(R.id.tvDir).text = SpanStringUtils.setTextColor(
            getString(R.string.directory) + "    "+ getString(R.string.展开),
            getString(R.string.展开),
            AppConfig.colorGreen)

        requireView().findViewById<TextView>(R.id.tvDir).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDir).setOnClickListener {
            doOpenClose()
        }
    }
    /**
     * Uses the label text as the state. If it shows the expand word, all nodes open and the label
     * switches to the collapse word. Otherwise all nodes close, the label returns to the expand
     * word, and findFirst reopens a node that has resources. Both checks read the label before it
     * is rewritten.
     */
    @SuppressLint("SetTextI18n")
    private fun doOpenClose() {
        openAll(record,  requireView().findViewById<TextView>(R.id.tvDir).text.toString().trim().contains(getString(R.string.展开)))

        if(!requireView().findViewById<TextView>(R.id.tvDir).text.toString().trim().contains(getString(R.string.展开))){
            requireView().findViewById<TextView>(R.id.tvDir).text = SpanStringUtils.setTextColor(
                getString(R.string.directory) + "    "+ getString(R.string.展开),
                getString(R.string.展开),
                AppConfig.colorGreen)
            findFirst(record)
        }else{
            requireView().findViewById<TextView>(R.id.tvDir).text = SpanStringUtils.setTextColor(
                getString(R.string.directory) + "    "+ getString(R.string.折叠),
                getString(R.string.折叠),
                AppConfig.colorGreen)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
    // The adapter needs a created view, so it is built here rather than in setRecord. On later
    // starts it is only reattached if the RecyclerView has none.
    if(adapter == null)
        setAdapter()
    else if(requireView().findViewById<RecyclerView>(R.id.rvList).adapter == null)
        requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }
    /**
     * Replaces the contents in place, so an adapter built earlier keeps pointing at the new data.
     * Before the adapter exists, only the list is filled.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setRecord(lst :ArrayList<SourceTree>){
        record.clear()
        record.addAll(lst)
        adapter?.notifyDataSetChanged()
    }

    private fun setAdapter() {
        adapter = ChapterTreeAdapter(record,mContext)
        requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        // Applies any selection mode that setCheckModel stored before the adapter existed.
        adapter?.setEnableCheck(needChecked)
        adapter?.setOnItemClickListener(object : ChapterTreeAdapter.OnChapterActionListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                // Type 0 opens the resource. Any other type saves just this one resource.
                if (type == 0) {
                    //点击
                    val bundle = Bundle()
                    bundle.putString("url", data.fileUrl)
                    // The suffix picks the screen: audio goes to the music player, video goes to
                    // the video player, and anything else goes to WebActivity, which also receives
                    // the file name.
                    if (FileUtil().isAudio(data.fileSuffix)) {
                        startActivity(PlayMusicActivity().javaClass, bundle)
                    } else if (FileUtil().isVideo(data.fileSuffix)) {
                        startActivity(PlayActivity().javaClass, bundle)
                    } else {
                       bundle.putString("name",data.fileName)
                        startActivity(WebActivity().javaClass, bundle)
                    }
                } else {
                    //保存至网盘
                    save2Disk(arrayListOf(data))
                }
            }

            // Rewrites the counter from the adapter's current checked list, with the number
            // highlighted. For example, two checked items give the selected label followed by "
            // 2", with "2" in green.
            override fun onChecked(check: Boolean) {
                requireView().findViewById<TextView>(R.id.tvNum).text = TextStyleUtils.colorText(
                    getString(R.string.已选择)+ " "+  adapter?.getChecked()?.size,adapter?.getChecked()?.size.toString(),
                    AppConfig.colorGreen
                )
            }
        })
    }
    private fun checkAll(lst:ArrayList<SourceTree>,checked :Boolean){
           lst.forEach {
               it.isSelect = checked
               if(!it.subList.isNullOrEmpty())
                   checkAll(it.subList, checked)
           }
    }
    private fun openAll(lst:ArrayList<SourceTree>,open :Boolean){
        lst.forEach {
            it.isOpen = open
            if(!it.subList.isNullOrEmpty())
                openAll(it.subList, open)
        }
    }

    /**
     * Scans one level in order and opens the first node whose chapterResourceList is non-empty,
     * then returns true. Nodes without resources are searched through their subList.
     */
    private fun findFirst(lst:ArrayList<SourceTree>):Boolean{
        lst.forEach {
           if(!it.chapterResourceList.isNullOrEmpty()) {
               it.isOpen = true
               return true
           }
            if(!it.subList.isNullOrEmpty()) {
                findFirst(it.subList)
            }
        }
        return false
    }

    /**
     * Sends only the resource ids as a JSON array body, so ids 3 and 7 become "[3,7]". Both
     * callbacks dismiss the loading dialog shown here.
     */
    private fun save2Disk(lst: ArrayList<BookChapterResource>){
        showLoading(TAG)
        val subList = JSONArray()
        lst.forEach {
            subList.put(it.id)
        }
        val url = SourceDiskApi.SAVE_POINT_SOURCE + bookVersionId

        OkHttpUtil.getInstance().requestPostJson(url,TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.sourceSaveToDisk)

            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        },getToken(),subList.toString())
    }

    /**
     * Fields change only when the id differs. Passing the same id again leaves shelfStatus as it
     * was, and a missing shelfStatus becomes -1.
     */
    fun setType(b :Bundle){
        if (bookVersionId != b.getInt("bookVersionId")){
            bookVersionId = b.getInt("bookVersionId")
            shelfStatus = b.getInt("shelfStatus",-1)
        }
    }
    /**
     * Must be called after the view is created, since requireView() throws otherwise. The flag is
     * kept so that a later setAdapter can apply it.
     */
    fun setCheckModel(hasCheck :Boolean){
        needChecked= hasCheck
        adapter?.setEnableCheck(hasCheck)
        requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = if (hasCheck) View.VISIBLE else View.GONE
    }

    /**
     * Records visibility and clears needRefresh once the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
                needRefresh = false
        }
    }

}
