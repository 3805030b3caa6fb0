/*
 * Shows the user's book rack as a three-column grid of four fixed entries, each carrying a label,
 * a cover image URL and a count. One GET request supplies all four entries: onLazyInit sends it
 * first and pull-to-refresh sends it again. Each parsed reply rebuilds the list and creates a
 * fresh adapter. Tapping an entry opens BrowseRecordActivity with a type code chosen by the
 * entry's position, so the order in which entries are added and the position-to-type mapping must
 * stay in step.
 */
package com.norroza.online.edu.view.fragment.online_library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.online_library.BookReadCover
import com.norroza.online.edu.common.adapter.online_library.LibraryBookRackAdapter
import com.norroza.online.edu.common.adapter.online_library.LibraryBookRackAdapter.LibraryRackItemClickListener
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.online_library.BrowseRecordActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration

import kotlinx.android.synthetic.main.fragment_normal_recycler.*
import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*

import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class MyBookRackFragment : UIFragment() {

    private val mTAG = javaClass.name

    /**
     * Filled only by insertTypeItem, which clears it first; the adapter is built over this same
     * list.
     */
    private val record = arrayListOf<BaseData>()
    private var adapter: LibraryBookRackAdapter? = null//正在阅读，尚未阅读，。。。
    /**
     * Set from the fragment arguments in onLazyInit, or -1 when the key is absent, and sent with
     * both the cover request and every click bundle.
     */
    private var universityId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        rvWrongBook.layoutManager = GridLayoutManager(mContext, 3)
        val divider =
            DividerGridItemDecoration(mContext, DensityUtil.dp2px(mContext, 10f), resources.getColor(R.color.grayActivityColor))
        rvWrongBook.addItemDecoration(divider)
        // Each reply delivers all four entries at once, so there is no further page to load and
        // the empty onLoadMore is not needed.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getTypeCover()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

        })
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // Without arguments no request is sent and the grid stays empty.
        arguments?.let {
            universityId = it.getInt("universityId", -1)
            getTypeCover()
        }
    }

    private fun stopRefreshLoadMore(){
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    private fun getTypeCover(){
        val params = ArrayList<Param>()
        params.add(Param("userId",user?.id))
        params.add(Param("universityId",universityId))
        val userType = if (isStudent) 2 else 1//1:非学生 2:学生
        params.add(Param("userType",userType))
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.GET_BOOK_COVER, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Replies whose data is null, empty or at most four characters long are not
                // parsed, so the previous entries stay on screen; the refresh indicator is stopped
                // either way.
                if(resp!=null && !resp.data.isNullOrEmpty() && resp.data.length>4){
                    val cover  = GsonUtil.fromJson(resp.data,BookReadCover::class.java) as BookReadCover
                    insertTypeItem(cover)
                }
                stopRefreshLoadMore()
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }

        }, getToken(),params)
    }

    private fun setAdapter() {
        // A new adapter and click listener are created on every successful load rather than
        // notifying the old adapter.
        adapter = LibraryBookRackAdapter(record)
        rvWrongBook.adapter = adapter
        adapter?.setOnItemClickListener(object : LibraryRackItemClickListener {
            override fun onItemClicked(pos: Int, data: BaseData) {
                val bundle = Bundle()
               // The type codes are not in position order: entry 0 sends type 1, entry 1 sends
               // type 3, entry 2 sends type 2 and entry 3 sends type 4. A position outside 0 to 3
               // would start the activity with an empty bundle.
               when(pos){
                    0->{
                        bundle.putString("title", data.key)
                        bundle.putInt("type", 1)
                        bundle.putInt("universityId", universityId)
                    }
                    1->{
                        bundle.putString("title", data.key)
                        bundle.putInt("type", 3)
                        bundle.putInt("universityId", universityId)
                    }
                    2->{
                        bundle.putString("title", data.key)
                        bundle.putInt("type", 2)
                        bundle.putInt("universityId", universityId)
                    }
                    3->{
                        bundle.putString("title", data.key)
                        bundle.putInt("type", 4)
                        bundle.putInt("universityId", universityId)
                    }
                }
                startActivity(BrowseRecordActivity::class.java,bundle)
            }

        })
        adapter?.let {
            // The empty-state text is shown only when the adapter reports no items.
            requireView().tvNoData.visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Clearing before adding keeps the list at exactly four entries, in the order the click
     * mapping expects, however often a refresh arrives.
     */
    private fun insertTypeItem(bookReadCover: BookReadCover){
        record.clear()
        var work = BaseData()
        work.key = getString(R.string.正在阅读)
        work.value = bookReadCover.reading.url
        // dataId is reused here to hold the entry's count from the reply.
        work.dataId = bookReadCover.reading.count
        record.add(work)

        var study = BaseData()
        study.key = getString(R.string.尚未阅读)
        study.value  = bookReadCover.unRead.url
        study.dataId = bookReadCover.unRead.count
        record.add(study)

        var read = BaseData()
        read.key = getString(R.string.已读完)
        read.value = bookReadCover.completeRead.url
        read.dataId = bookReadCover.completeRead.count
        record.add(read)

        var browse = BaseData()
        browse.key = getString(R.string.浏览书籍)
        browse.value = bookReadCover.browse.url
        browse.dataId = bookReadCover.browse.count
        record.add(browse)
        setAdapter()
    }

}
