/*
 * Lists knowledge points for one book catalogue together with each point's chapter resources. A
 * resource can be opened by tapping it, or resources can be selected and saved to the cloud disk.
 * The catalogue and version ids arrive as arguments. init then wires the select-all and save
 * controls and calls getList, whose response fills record before setAdapter binds or refreshes the
 * adapter. The record list is shared by the adapter, checkAll and getCheckedList, so selection
 * flags set in one place are seen by the others. setType and setUserVisibleHint together hold back
 * a reload while the page is hidden.
 */
package com.norroza.online.edu.view.fragment.source_disk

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
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.course_ware.PlayMusicActivity
import org.json.JSONArray
import unnamed.AppConfig
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 教材知识点
 */
class PointSourceFragment : UIFragment() {

    private val TAG = javaClass.name

    private val pageSize = 10
    /**
     * Nothing in this class assigns pageNum after it starts at 1. Every response therefore takes
     * the page-1 path: it clears record and creates a new adapter.
     */
    private var pageNum = 1
    private val record = ArrayList<PointSource>()
    /**
     * This first adapter wraps the same record list. It only serves the select-all box and
     * setCheckModel until the first response replaces it.
     */
    private var adapter: PointTreeAdapter = PointTreeAdapter(record, mContext)

    /**
     * These stay -1 until arguments are read. Bundle.getInt returns 0 for a missing key, so a
     * missing id is sent to the server as 0.
     */
    private var bookCatalogueId = -1
    private var bookVersionId = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chapter_source_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs only when arguments exist. Without them no listeners are set and nothing is
        // loaded.
        arguments?.apply {
            bookCatalogueId = getInt("bookCatalogueId")
            bookVersionId = getInt("bookVersionId")
            init()
        }
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Select-all marks every point and every resource under it in record, then redraws
        // whichever adapter is current.
        requireView().findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked ->
            checkAll(record, isChecked)
            adapter.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tvSave).setOnClickListener {
            if (adapter.getChecked().isEmpty()) {
                ToastUtils.showFormattedToast("请先选择资源")
            } else {
                save2Disk(adapter.getChecked())
            }
        }
        getList()
    }

    private fun getList() {
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("bookCatalogueId", bookCatalogueId))

        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_POINT_SOURCE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A first page replaces the previous results, while any other page would be
                // appended.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(GsonUtil.parseList(resp?.data, PointSource().javaClass))
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    private fun setAdapter() {
        // Page 1 needs a new adapter attached to the RecyclerView. Later pages only need a redraw
        // of the existing adapter over the grown record.
        if (pageNum == 1) {
            adapter = PointTreeAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set after every load, because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : PointTreeAdapter.PointItemListener {
            override fun onItemClicked(type: Int, data: BookChapterResource) {
                // Type 0 opens the resource. Audio is tested before video, and any other suffix
                // opens WebActivity, which also gets the file name. Any other type saves just this
                // one resource.
                if (type == 0) {
                    val bundle = Bundle()
                    bundle.putString("url", data.fileUrl)
                    when {
                        FileUtil().isAudio(data.fileSuffix) -> startActivity(PlayMusicActivity().javaClass, bundle)
                        FileUtil().isVideo(data.fileSuffix) -> startActivity(PlayActivity().javaClass, bundle)
                        else -> {
                            bundle.putString("name", data.fileName)
                            startActivity(WebActivity().javaClass, bundle)
                        }
                    }
                } else {
                    save2Disk(arrayListOf(data))
                }
            }

            override fun onItemChecked(data: BookChapterResource) {
                // The count comes from scanning record again on each check. For example, three
                // selected resources show "已选择 3" with the digit colored green.
                requireView().findViewById<TextView>(R.id.tvNum).text = TextStyleUtils.colorText("已选择 ${getCheckedList().size}",
                        getCheckedList().size.toString(), AppConfig.colorGreen)
            }
        })
    }

    /**
     * Collects the selected resources across all points and skips points whose resource list is
     * null. The point-level isSelected flag does not affect the result.
     */
    private fun getCheckedList(): ArrayList<BookChapterResource> {
        val lst = ArrayList<BookChapterResource>()
        record.forEach {
            it.bookChapterResourceList?.also { list ->
                list.forEach { b -> if (b.isSelected) lst.add(b) }
            }
        }
        return lst
    }

    /**
     * Sets the flag on each point as well as on its resources, so the point rows and the resource
     * rows stay in step.
     */
    private fun checkAll(lst: ArrayList<PointSource>, checked: Boolean) {
        lst.forEach {
            it.isSelected = checked
            it.bookChapterResourceList?.also { list ->
                if (list.isNotEmpty())
                    list.forEach { b -> b.isSelected = checked }
            }
        }
    }

    /**
     * The JSON body is an id array holding the ids in lst. bookVersionId is appended to the URL.
     */
    private fun save2Disk(lst: ArrayList<BookChapterResource>) {
        // For example, resources with ids 5 and 9 give the body [5,9], and a bookVersionId of 3 is
        // appended to the end of the save URL.
        val array = JSONArray()
        lst.forEach {
            array.put(it.id)
        }
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.SAVE_POINT_SOURCE + bookVersionId, TAG, SaveToCloudCallback(), getToken(), array.toString())
    }

    private var needRefresh = false
    /**
     * Only a catalogue id different from the current one starts a reload. If the page is visible
     * the reload happens now; otherwise needRefresh holds it until setUserVisibleHint(true).
     */
    fun setType(b: Bundle) {
        if (bookCatalogueId != b.getInt("bookCatalogueId")) {
            bookCatalogueId = b.getInt("bookCatalogueId")
            if (isVisibleToUser) getList() else needRefresh = true
        }
    }

    /**
     * The bottom bar with the counter and save button is visible only in check mode. This call
     * needs the view to exist already.
     */
    fun setCheckModel(hasCheck: Boolean) {
        adapter.setChecked(hasCheck)
        requireView().findViewById<LinearLayout>(R.id.llBottom).visibility = if (hasCheck) View.VISIBLE else View.GONE
    }

    private var isVisibleToUser = false
    /**
     * A pending reload runs once, and the flag is cleared first so that later visibility changes
     * don't repeat it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    /**
     * The callback holds no reference to the fragment. It only shows a toast for success or for
     * the error message.
     */
    class SaveToCloudCallback internal constructor() : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            ToastUtils.showFormattedToast("资源已保存至云盘")
        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }
    }
}
