/*
 * Shows the Q&A category tree in an expandable list and links to the search, feedback, help and
 * per-category screens. init wires the fixed buttons and shows the help entry only for two user
 * types. It then calls getTree, whose success callback replaces data and calls setAdapter.
 * setAdapter builds the adapter, keeps a single group open at a time, and opens QAActivity with
 * the category id when a child is tapped.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.QAItem
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.help.CodeLoginActivity
import unnamed.AppConfig
import unnamed.QAExpandableAdapter
import unnamed.ToastUtils

class QATreeActivity : UIActivity() {

    /**
     * Index of the group treated as open; it starts at 0, so expanding any other group first
     * collapses group 0.
     */
    private var groupIndex = 0
    private val tag: String = javaClass.name
    var data = arrayListOf<QAItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qa_tree)

        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.llSearch).setOnClickListener {
            startActivitys(QASearchActivity().javaClass)
        }
        findViewById<TextView>(R.id.tvFreeBack).setOnClickListener {
            startActivitys(FreeBackActivity().javaClass)
        }
        findViewById<TextView>(R.id.tvHelp).setOnClickListener {
            startActivitys(CodeLoginActivity::class.java)
        }

        val user = user_2
        // When user_2 is null, the help entry keeps the visibility set in the layout.
        if (user != null ) {
            findViewById<TextView>(R.id.tvHelp).visibility = if (
                user.type == AppConfig.typeOne  ||  user.type == AppConfig.typeTwo
            ) View.VISIBLE else View.GONE
        }
        getTree()
    }

    private fun setAdapter() {
        val adapter = QAExpandableAdapter(this, data)
        findViewById<ExpandableListView>(R.id.elvList).setAdapter(adapter)
        adapter.setOnChildItemClickListener(object :
            QAExpandableAdapter.OnChildItemClickListener {
            fun onGroupItemClick(pos: Int) {

            }

            override fun onChildItemClick(pos: Int, data: QAItem.CategoryBean?) {
                val bundle = Bundle()
                // If the category is null, data?.id.toString() yields the string "null", which is
                // what gets passed as "id".
                bundle.putString("id", data?.id.toString())
                startActivity(QAActivity().javaClass, bundle)
            }
        })
        // Example: with group 0 open, expanding group 2 collapses group 0 and sets groupIndex to
        // 2; expanding group 2 again changes nothing.
        findViewById<ExpandableListView>(R.id.elvList).setOnGroupExpandListener {
            // only one group stays expanded at a time
            if (it != groupIndex) {
                findViewById<ExpandableListView>(R.id.elvList).collapseGroup(groupIndex)
                groupIndex = it
            }
        }
        // The search field here is only a clickable view that opens the search screen; it takes no
        // input on this screen.
        findViewById<TextView>(R.id.edtSearch).setOnClickListener {
            startActivitys(QASearchActivity().javaClass)
        }
    }


    private fun getTree() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_QA_TREE, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // resp?.data is passed to parseList even when it is null, and the whole tree
                    // is replaced by the result.
                    val res = GsonUtil.parseList(resp?.data, QAItem().javaClass)
                    data.clear()
                    data.addAll(res)

                    setAdapter()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(),
        )
    }

}
