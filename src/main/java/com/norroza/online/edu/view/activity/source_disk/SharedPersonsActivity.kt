/*
 * Shows the people that one shared item (the "rId" extra) is shared with, page by page, with pull
 * to refresh, load more and a name search, and lets the user change a person's permission or
 * remove one person or all of them. Every list load goes through getPersons, which sends pageNum,
 * pageSize and name, then replaces the list on page 1 or appends to it on later pages.
 * setAdminAdapter then shows the result. The persons list is shared state: single removals and
 * permission changes edit it in place, but only after the server reports success. Removing
 * everyone runs two PUT requests in a chain, and the loading indicator stays up until the second
 * one ends or either one fails.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.SharedPerson
import com.norroza.online.edu.common.adapter.source_disk.SharedPersonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_shared_persons.*

import org.json.JSONArray
import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class SharedPersonsActivity : UIActivity() {
    private val TAG = this.javaClass.name//日志标签

    /**
     * Stays -1 when the extra is missing. It is sent as stationShareFileId, as the id for the
     * status update, and appended to the remove URL.
     */
    private var rId = -1

    /**
     * The adapter is built on this same list instance, so clearing it or adding to it and then
     * notifying the adapter is enough to refresh the rows.
     */
    private val persons = arrayListOf<SharedPerson>()
    private val pageSize = 10
    /**
     * One-based. Page 1 means the response replaces the list, and any higher page means it is
     * appended.
     */
    private var pageNum = 1
    private var name = ""
    /**
     * Server count of matching people. It is lowered locally on each confirmed single removal, so
     * removeUser can tell when nobody is left.
     */
    private var total = 0

    private var personAdapter: SharedPersonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_persons)
        cvTitle.setTitleWithBack(getString(R.string.共享人员列表), this)
        rvList.layoutManager = LinearLayoutManager(this)
        // The first load only happens when extras are present. Without them the list stays empty
        // until the user refreshes.
        intent.extras?.let {
            rId = it.getInt("rId", -1)
            getPersons()
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request is sent. OnFailed steps it back, so the
                // next load more asks for the same page again.
                pageNum++
                getPersons()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getPersons()
            }
        })
        edtSearch.afterTextChanged {
            name = it
            // a new search starts again from the first page
            pageNum = 1
            getPersons()
        }
        removeAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showConfirm(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        // Only which == 1 counts as confirmation. Any other button does nothing.
                        if (which == 1) {
                            removeAllPerson()
                        }
                    }
                }, getString(R.string.确认是否移除全部成员))
            }
        })
    }

    /**
     * On success this chains into updateStatus, and updateStatus is what hides the loading
     * indicator.
     */
    internal fun removeAllPerson() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestPut(
            SourceDiskApi.REMOVE_ALL_PERSON,
            TAG,
                object : NetCallBack {
                    override fun OnSuccess(response: BaseResp?) {
                        updateStatus(false)
                    }

                    override fun OnFailed(error: String?, code: Int) {
                        ToastUtils.showFormattedToast(error)
                        dismissLoading()
                    }
                },
            getToken(),
            Param("stationShareFileId", rId)
        )
    }

    private fun updateStatus(status: Boolean) {
        // The URL is the status endpoint with 0 appended, and rId goes as the "id" parameter.
        OkHttpUtil.getInstance().requestPut(
            SourceDiskApi.UPDATE_SHARE_IN_STATUS + 0,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(response: BaseResp?) {
                    // After a successful status update the local list is emptied and paging
                    // restarts, so the screen shows no people.
                    pageNum = 1
                    persons.clear()
                    personAdapter?.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                    dismissLoading()
                }
            },
            getToken(),
            Param("id", rId)
        )
    }

    private fun getPersons() {
        OkHttpUtil.getInstance().requestAsyncGet(
            SourceDiskApi.GET_SHARE_IN_USER,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(response: BaseResp?) {
                    val list = GsonUtil.parseResList(response?.data, SharedPerson::class.java)
                    // Clearing on page 1 makes refresh and a new search replace the rows instead
                    // of adding duplicates.
                    if (pageNum == 1) persons.clear()
                    persons.addAll(list.list)
                    // Load more stays enabled only while fewer rows are loaded than the total. For
                    // example, with a total of 23, page 3 brings the list to 23 and load more
                    // turns off.
                    refresh.setEnableLoadMore(persons.size < list.total)
                    total = list.total.toInt()
                    setAdminAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                    // Undoes the increment from onLoadMore. A failure on page 1 leaves the page
                    // number as it is.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                }
            },
            getToken(),
            arrayListOf(
                Param("stationShareFileId", rId),
                Param("pageNum", pageNum),
                Param("pageSize", pageSize),
                Param("name", name)
            )
        )
    }

    /**
     * Page 1 gets a fresh adapter. Later pages only notify the existing adapter, which already
     * holds the same list, and the click listener is set again each time.
     */
    private fun setAdminAdapter() {
        if (pageNum == 1) {
            personAdapter = SharedPersonAdapter(persons)
            rvList.adapter = personAdapter
        } else {
            personAdapter?.notifyDataSetChanged()
        }
        personAdapter?.setOnItemClickListener(object : SharedPersonAdapter.SharedPersonClickListener {
            override fun onItemClicked(pos: Int, data: SharedPerson) {
                showPersonTypePop(data)
            }
        })
        // INVISIBLE hides the button but still keeps its space in the layout.
        removeAll.visibility = if (persons.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Each entry's index maps to a permission. Entries 0 to 4 send index + 1 as sharePermission,
     * and the last entry removes the person. For example, a person with sharePermission 3 sees
     * entry 2 selected.
     */
    private fun showPersonTypePop(data: SharedPerson) {
        val types = arrayListOf<String>(
            getString(R.string.只读),
            getString(R.string.读写权限),
            getString(R.string.comments),
            getString(R.string.审阅),
            getString(R.string.拒绝访问),
            getString(R.string.移除)
        )
        // The option rows are added to ll_layout inside this inflated view.
        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val window = PopupWindow(view, MATCH_PARENT, WRAP_CONTENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val llLayout = view.findViewById<LinearLayout>(R.id.ll_layout)
        val tvCompression = view.findViewById<TextView>(R.id.cancel)
        val tvReset = view.findViewById<TextView>(R.id.clear)
        for (t in types) {
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView

            tv.text = t
            tv.isSelected = data.sharePermission - 1 == types.indexOf(t)
            tv.tag = types.indexOf(t)
            tv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // the last entry removes the person, the others set permission index + 1
                    if (tv.tag as Int == types.size - 1) {
                        removeMany(data)
                    } else
                        updateAuth(data, tv.tag as Int + 1)
                    window.dismiss()
                }
            })

            llLayout.addView(tv)
        }

        // This control closes the popup without making any change.
        tvReset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                window.dismiss()
            }
        })

        // With a background set and focus enabled, a touch outside the popup closes it.
        window.setBackgroundDrawable(dw)
        window.isOutsideTouchable = false
        window.isFocusable = true
        window.setOutsideTouchable(true)
        // The popup is shown as a drop-down below the title bar.
        window.showAsDropDown(cvTitle)
    }

    /**
     * The listener receives the index of the button that was pressed, and removeAll treats 1 as
     * confirmation.
     */
    internal fun showConfirm(listener: MessageDialog.ButtonClickListener?, msg: String?) {
        val dialog = MessageDialog.createWithContent(msg)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * The request body is a JSON array holding only this person's userId, and the share id is
     * appended to the URL.
     */
    private fun removeMany(u: SharedPerson) {
        val pers = JSONArray()
        pers.put(u.userId)
        OkHttpUtil.getInstance().requestPostJson(
            SourceDiskApi.REMOVE_MANY_PERSON + rId,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(response: BaseResp?) {
                    // The row is removed locally only after the server confirms.
                    removeUser(u)
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                }
            },
            getToken(),
            pers.toString()
        )
    }

    private fun removeUser(u: SharedPerson) {
        // total is lowered only when an equal element was actually found and removed.
        if (persons.remove(u)) total--
        personAdapter?.notifyDataSetChanged()
        // When the last person is gone and no search text is active, the same status update used
        // by remove-all is sent.
        if (persons.isEmpty() && name.isEmpty() && total <= 0) updateStatus(false)
    }

    private fun updateAuth(p: SharedPerson, auth: Int) {
        // The body is wrapped into a one-element JSON array by the string template in the call
        // below.
        var post = JSONObject()
        post.put("sharePermission", auth)
        post.put("userId", p.userId)
        post.put("stationShareFileId", rId)
        post.put("id", p.id)

        OkHttpUtil.getInstance().requestPostJson(
            SourceDiskApi.UPDATE_SHARE_IN_AUTH,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(response: BaseResp?) {
                    notifyUser(p, auth)
                }

                override fun OnFailed(error: String?, code: Int) {
                    ToastUtils.showFormattedToast(error)
                }
            },
            getToken(),
            "[$post]"
        )
    }

    private fun notifyUser(p: SharedPerson, auth: Int) {
        // Returns -1 if the person is no longer in the list, for example after a reload, and then
        // nothing changes.
        val pos = persons.indexOf(p)
        if (pos < 0) return
        // Only the changed row is redrawn.
        persons[pos].sharePermission = auth
        personAdapter?.notifyItemChanged(pos)
    }
}
