/*
 * Shows one Q&A answer as HTML, taken either from a JSON item passed in the "result" extra or from
 * a request for a category passed in the "level" extra. init reads the two extras in that order.
 * The "level" path calls getSearchList, whose success callback refills data and calls show, which
 * renders the title and answer of the first returned item.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.QAItem
import com.norroza.online.edu.api.bean.response.ResQAContent
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class QAContentActivity : UIActivity() {

    private val tag: String = javaClass.name
    private var pageNum = 1
    private val pageSize = 10
    /**
     * Holds only the latest response page; show reads just its first element.
     */
    private var data = arrayListOf<ResQAContent.QAContentBean>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qacontent)
        setStatusBar(false, true)

        init()
    }

    private fun init() {
        intent.extras?.apply {
            // QASearchActivity fills "result" with a serialized QAContentBean; its answer is
            // rendered as is, without the img style rewrite that show applies.
            if (!getString("result").isNullOrEmpty()) {
                val bean = GsonUtil.fromJson(
                    getString("result", ""),
                    ResQAContent.QAContentBean().javaClass
                ) as ResQAContent.QAContentBean
                TextStyleUtils.setHtmlText(
                    bean.answer,
                    findViewById(R.id.tvContent),
                    this@QAContentActivity
                )
            }
            // If both extras are present, both branches run, and a successful request later
            // replaces the content from "result" and sets the title.
            if (!getString("level").isNullOrEmpty()) {
                val bean = GsonUtil.fromJson(
                    getString("level", ""),
                    QAItem.CategoryBean().javaClass
                ) as QAItem.CategoryBean
                findViewById<TextView>(R.id.tvTitle).setText(bean.name)
                // parentId is sent as oneLevel and id as twoLevel, e.g. a category with parentId 3
                // and id 12 is sent as oneLevel=3 and twoLevel=12, with title set to the category
                // name.
                getSearchList(bean.name, bean.parentId, bean.id)
            }
        }
        findViewById<ImageView>(R.id.tvBack).setOnClickListener {
            onBackPressed()
        }
    }

    private fun show() {
        if (data.isNotEmpty()) {
            findViewById<TextView>(R.id.tvTitle).setText(data.first().title)
            var answer = data.first().answer
            //img标签添加style样式
            answer = answer.replace("<img", "<img style='max-width:100%;height:auto'")
            TextStyleUtils.setHtmlText(
                answer,
                findViewById(R.id.tvContent),
                this@QAContentActivity
            )
        }
    }

    /**
     * pageNum stays 1 and pageSize stays 10 in this class, so only the first ten matches are
     * requested.
     */
    private fun getSearchList(name: String, oneLevel: Int, twoLevel: Int) {
        val params = arrayListOf<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("title", name))
        params.add(Param("oneLevel", oneLevel))
        params.add(Param("twoLevel", twoLevel))

        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_QA_CONTENT, tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (resp?.data != null) {
                        // If the parsed body is not a ResQAContent, the callback ends here and the
                        // previous content stays on screen.
                        val res = GsonUtil.fromJson(resp.data, ResQAContent().javaClass) as? ResQAContent ?: return
                        data.clear()
                        data.addAll(res.list)
                        show()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    // A failure only shows a toast, so the title and content are left unchanged.
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(),
            params,

            )
    }

}
