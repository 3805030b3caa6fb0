/*
 * Shows the user's bookshelf as a paged, searchable grid, and lets the user pick books and delete
 * them. In init, the title toggle, search box and refresh layout all set pageNum and then call
 * getBookRack. When that request succeeds, it replaces or extends data and passes it to
 * setAdapter. Edit mode shows the delete button and the adapter's checkboxes. Deletion goes
 * through a confirmation dialog to deleteBookRack, and remove then drops the deleted books locally
 * without reloading. pageNum is shared state read by the request and by setAdapter, so it has to
 * be set before each request.
 */
package com.norroza.online.edu.view.activity.bookrack

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResBook
import com.norroza.online.edu.common.adapter.bookrack.BookRackListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_book_rack.*

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 我的书架
 */
class BookRackActivity : UIActivity() {

    private val TAG = javaClass.name

    /**
     * pageNum starts at 1, and page 1 means the list is replaced and the adapter rebuilt, while
     * later pages are appended.
     */
    private var pageSize = 10
    private var pageNum = 1
    private var data = ArrayList<ResBook.BookList>()
    /**
     * This first adapter wraps the empty starting list and is replaced by setAdapter once page 1
     * arrives.
     */
    private var adp = BookRackListAdapter(data, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_rack)

        init()
    }

    private fun init() {
        //设置Recycler的LayoutManager
        rvList.layoutManager = LinearLayoutManager(this)
        cvTitle.setTitleWithBack(getString(R.string.self_book), this)
        cvTitle.rightTxtView.txtRes(R.string.edit)
        cvTitle.rightTxtView.setOnClickListener {
            // The mode is read from the label text: if it contains the cancel string, edit mode is
            // on and this click turns it off, otherwise it turns it on.
            if (cvTitle.rightTxtView.text.toString().contains(
                    getString(R.string.cancel)
                )
            ) {
                tvDelete.visibility = View.GONE
                cvTitle.rightTxtView.txtRes(R.string.edit)
                adp.setCheckboxVisibility(View.GONE)
            } else {
                cvTitle.rightTxtView.txtRes(R.string.cancel)
                tvDelete.visibility = View.VISIBLE
                adp.setCheckboxVisibility(View.VISIBLE)
            }
        }

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
            // Every edit to the search box resets to page 1 and sends a new request with the
            // trimmed text.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                getBookRack(edtSearch.text.toString().trim())
            }
        })

        // This three-column grid is the layout in effect, since it replaces the
        // LinearLayoutManager assigned earlier in init.
        rvList.layoutManager = GridLayoutManager(this, 3)

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and OnFailed steps it back so the next
                // load-more asks for the same page again.
                pageNum++
                getBookRack(edtSearch.text.toString().trim())
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getBookRack(edtSearch.text.toString().trim())
            }

        })

        getBookRack(edtSearch.text.toString().trim())

        //删除书籍
        tvDelete.setOnClickListener {
           // checkedBooks comes from the adapter, which tracks which checkboxes are ticked.
           if(adp.checkedBooks.isEmpty())
               ToastUtils.showFormattedToast("请先选择要删除的书籍")
            else
               adp.checkedBooks.let { it1 -> showConfirmDialog(it1) }
        }
    }

    private fun showConfirmDialog(arrayList: ArrayList<ResBook.BookList>) {
        val msg = MessageDialog.createWithContent("是否删除已选中的课件资料？")
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener{
            override fun onClick(v: View?, which: Int) {
                // Only the button reported as 1 deletes, but the dialog is dismissed whichever
                // button is pressed.
                if(which==1)
                    deleteBookRack(arrayList)
                msg.dismiss()
            }
        })
        msg.show(supportFragmentManager,TAG)
    }

    private fun setAdapter(){
        // Later pages were appended into the same list, so a notify is enough. On page 1,
        // OnSuccess assigned a new list to data, so a new adapter must be built around it.
        if(pageNum>1){
            adp.notifyDataSetChanged()
        }else {
            adp = BookRackListAdapter(data, this)
            rvList.adapter = adp
            adp.setOnItemClickListener(object : BookRackListAdapter.OnItemClickListener {
                override fun onItemClicked(position: Int, mBook: ResBook.BookList) {
                    val bundle = Bundle()
                    // The book's coding, not its bookId, is passed on as book_id.
                    bundle.putString("book_id", mBook.coding)
                    bundle.putBoolean("has",true)
                    startActivity(BookInfoActivity().javaClass,bundle)
                }
            })
        }
    }

    /**
     * 获取我的书架
     * */
    private fun getBookRack(bookName:String) {
        showLoading(TAG)
        val mParams = ArrayList<Param>()
        mParams.add(Param("bookName",bookName))
        mParams.add(Param("pageNum",pageNum))
        mParams.add(Param("pageSize",pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_BOOKS_RACK,
            TAG,
            object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    val res = GsonUtil.fromJson(resp?.data, ResBook().javaClass) as ResBook
                    // Page 1 swaps in the response list itself, for example after a refresh or a
                    // new search, so results from earlier pages are dropped.
                    if(pageNum==1){
                        data = res.list
                    }else{
                        data.addAll(res.list)
                    }
                    // Load-more stays enabled only while the server reports another page.
                    refresh.setEnableLoadMore(res.isHasNextPage)
                    setAdapter()
                    stopRefreshAndLoad()
                }
                override fun OnFailed(e: String?, code: Int) {
                    // Page 1 is never decremented, so pageNum cannot drop below 1.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                    dismissLoading()
                }
            },
            getToken(),
            mParams
        )
    }

    /**
     *删除书籍 book_id
     * */
    private fun deleteBookRack(values : ArrayList<ResBook.BookList>){
       // This builds a comma-separated id list, so books with ids 3, 7 and 9 become "3,7,9".
       val sb = StringBuffer()
        for(b in values){
            if(sb.isEmpty())
                sb.append(b.bookId)
            else
                sb.append(","+b.bookId)
        }

        showLoading(TAG)
        OkHttpUtil.getInstance().doDelete(
            Api().DEL_BOOK_RACK,
            TAG,
            object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showFormattedToast("书籍已成功删除")
                    // On success the local list is trimmed instead of reloading, which keeps the
                    // current page position.
                    remove(values)
                }
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },
            getToken(),
            Param("idList",sb.toString())
        )
    }

    private fun remove(value : ArrayList<ResBook.BookList>){
        for(b in value){
            // Books are matched by equality against the current list, so an entry that has already
            // gone is skipped.
            if(data.contains(b))
                data.remove(b)
        }

        adp.notifyDataSetChanged()
    }

    private fun stopRefreshAndLoad() {
        // Both finish calls run whichever gesture started the load, and the safe call skips them
        // if the view reference is null.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }
}
