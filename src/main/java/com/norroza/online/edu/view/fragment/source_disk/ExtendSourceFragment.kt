/*
 * Shows the extension resources of one book version as points with nested resources, lets the user
 * open a resource or save resources to the disk. setRecord stores new data, but the adapter is
 * rebuilt only while the page is visible; otherwise needRefresh is set and setUserVisibleHint
 * rebuilds it later. setCheckModel turns selection mode on or off and shows the bottom bar. In
 * that mode, the select-all box and the save button work on extendRecord through the current
 * adapter. Every save posts a JSON array of resource ids and clears all selections on success.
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
import com.norroza.online.edu.api.bean.response.source_disk.PointSource
import com.norroza.online.edu.common.adapter.source_disk.PointTreeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity

import org.json.JSONArray

import unnamed.ToastUtils

/**
 * 拓展资源
 */
class ExtendSourceFragment : UIFragment() {
    /**
     * Passed as the request tag to OkHttpUtil.
     */
    private val TAG = ExtendSourceFragment::class.java.name
    /**
     * Every adapter built here gets this same list object, and setRecord and checkAll change it in
     * place.
     */
    private val extendRecord = arrayListOf<PointSource>()
    /**
     * Stays -1 until arguments or setType supply a value, and it is appended to the save URL as
     * is.
     */
    private var bookVersionId = -1
    /**
     * Replaced in setAdapter; the click listeners read this property when they fire, so they use
     * the newest instance.
     */
    private var adapter = PointTreeAdapter(extendRecord, mContext)

    private var needChecked = false  //标识是否处于选择状态
    private var isVisibleToUser = false  //标识是否对用户显现
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chapter_source_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bundle.getInt gives 0 when the key is missing.
        arguments?.let {
            bookVersionId = it.getInt("bookVersionId")
        }
        // Runs after onCreateView, so view is present for the lookups in init.
        init()
    }


    /**
     * 设置数据
     */
    fun setRecord(lst: ArrayList<PointSource>) {
        // The contents are replaced rather than the list reassigned, so the list object already
        // given to the adapter stays the same.
        extendRecord.clear()
        extendRecord.addAll(lst)
        if (isVisibleToUser) {
            setAdapter()
        } else { //需要对用户显性的时候再刷新数据适配器
            needRefresh = true
        }

    }


    /**
     * 初始化
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun init() {
        val ckItem = view?.findViewById<CheckBox>(R.id.ckItem)
        ckItem?.setOnCheckedChangeListener { _, isChecked ->
            checkAll(extendRecord, isChecked)
            adapter.notifyDataSetChanged()
        }
        val tvSave = view?.findViewById<TextView>(R.id.tvSave)
        tvSave?.setOnClickListener {
            if (adapter.getExtendChecked().isEmpty()) {
                ToastUtils.showResToast(R.string.selectSourceToast)
            } else {
                // Collects the ids of whatever the adapter reports as checked, e.g. two checked
                // resources with ids 3 and 7 give [3, 7].
                val list = arrayListOf<Int>()
                adapter.getExtendChecked().forEach { r ->
                    list.add(r.id)
                }
                save2Disk(list)
            }
        }
    }

    /**
     * 设置适配器
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // A new adapter is built over the current extendRecord each time.
        view?.findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(mContext)
        adapter = PointTreeAdapter(extendRecord, mContext)
        view?.findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        // Applies the mode last set by setCheckModel to the new instance.
        adapter.setChecked(needChecked)
        adapter.setOnItemClickListener(object : PointTreeAdapter.PointItemListener {
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                // Type 0 opens the resource; any other type saves only this one resource.
                if (type == 0) {
                    val bundle = Bundle()
                    bundle.putString("url", data.fileUrl)
                    bundle.putString("name", data.fileName)
                    // Chosen by file suffix: audio is checked first, then video, and anything else
                    // opens in WebActivity.
                    when {
                        FileUtil().isAudio(data.fileSuffix) -> startActivity(PlayMusicActivity().javaClass, bundle) //音频
                        FileUtil().isVideo(data.fileSuffix) -> startActivity(PlayActivity().javaClass, bundle) //视频
                        else -> startActivity(WebActivity().javaClass, bundle) //其他文件资源
                    }
                } else {
                    save2Disk(arrayListOf(data.id))
                }
            }

            override fun onItemChecked(data: BookChapterResource) {
            }

        })
    }


    /**
     * 全部选中/不选中
     */
    private fun checkAll(lst: ArrayList<PointSource>, isChecked: Boolean) {
        // Points with a null or empty resource list only have their own flag changed.
        lst.forEach {
            it.isSelected = isChecked
            if (!it.bookChapterResourceList.isNullOrEmpty()) {
                it.bookChapterResourceList!!.forEach { re ->
                    re.isSelected = isChecked
                }
            }
        }
    }

    /**
     * 保存到我的资源
     */
    private fun save2Disk(array: ArrayList<Int>) {
        // The ids become the JSON body, e.g. [3, 7] is sent as "[3,7]".
        val param = JSONArray()
        array.forEach {
            param.put(it)
        }

        // The book version id is added straight to the path, e.g. 12 gives SAVE_EXTEND_SOURCE
        // followed by "12".
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.SAVE_EXTEND_SOURCE + bookVersionId, TAG, object : NetCallBack {
            @SuppressLint("NotifyDataSetChanged")
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.sourceSaveToDisk)
                // Clears every selection after a save so the next one starts empty.
                checkAll(extendRecord, false)
                adapter.notifyDataSetChanged()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Shows the failure message from the callback.
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param.toString())
    }




    fun setType(b: Bundle) {
        // A bundle without the key sets the id to 0.
        if (bookVersionId != b.getInt("bookVersionId"))  bookVersionId = b.getInt("bookVersionId")

    }

    /**
     * If the view is not created yet, only the flag and the adapter change, and the bottom bar is
     * left as it is.
     */
    fun setCheckModel(hasCheck: Boolean) {
        needChecked = hasCheck
        adapter.setChecked(needChecked)
        view?.findViewById<LinearLayout>(R.id.llBottom)?.visibility = if (hasCheck)
            View.VISIBLE else View.GONE
    }

    /**
     * 设置是否对用户显现
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Rebuilds the adapter once for data that arrived while the page was hidden, then clears
        // the flag.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            setAdapter()
        }
    }
}
