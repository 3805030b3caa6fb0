/*
 * Shows a list of labels to pick from and returns the pick to the caller. The intent's "type"
 * extra chooses the source: a JSON config string, a JSON asset file, or a comma-separated string
 * resource, all loaded into selectLabels, the same list the adapter was built on. The "mode" extra
 * chooses how picks return: mode 1 answers on the first tap, and any other mode toggles items and
 * answers when back is pressed. Both paths put the type and a JSON array of the picked items into
 * the result bundle.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.common.adapter.ChoiceStringListAdapter
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.AppConfig
import unnamed.ToastUtils

class ChoiceStringActivity : UIActivity() {
    private val TAG: String = javaClass.name
    private lateinit var rvList: RecyclerView
    /**
     * The adapter holds this same list instance, so it must only be filled in place with add or
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var selectLabels = arrayListOf<JsBaseData>()
    private var mode = 1
    private val adapter = ChoiceStringListAdapter(selectLabels)
    private lateinit var refresh: SmartRefreshLayout
    /**
     * Starts at 1 but is overwritten from the extras, where a missing "type" reads as 0 and lands
     * in the error branch of getLabel.
     */
    private var type = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_recyclerview)
        setStatusBar(false, true)
        init()

    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.choiceLabel), this)
        refresh = findViewById(R.id.refresh)
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        rvList = findViewById(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this)
        val bundle: Bundle? = intent.extras
        // With no extras nothing is loaded and no adapter is attached, so the list stays blank.
        if (bundle != null){
            mode = bundle.getInt("mode", 1)
            type = bundle.getInt("type", 0)
            getLabel(type)
        }
    }

    //显示标签
    private fun getLabel(type: Int) {
        when (type) {

            1 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择学历), this)
                selectLabels.addAll(GsonUtil.parseList(AppConfig.educationLevelJson, JsBaseData().javaClass))
            }

            2 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择民族), this)
                val inputStream = applicationContext.assets.open("nation.txt")
                // The asset is read as text and its line breaks are removed so the whole file
                // parses as one JSON array.
                val readFileByLines = FileUtil().readFileByLines(inputStream, "utf-8").replace("\n", "")
                selectLabels.addAll(GsonUtil.parseList(readFileByLines, JsBaseData().javaClass))
            }

            3 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择关系), this)
                selectLabels.addAll(GsonUtil.parseList(AppConfig.relationJson, JsBaseData().javaClass))
            }

            4 -> {

            }

            5 ->{//按学历分类的学历筛选
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择学历), this)
                // Each comma-separated entry becomes an item whose name and value are the same
                // text, so "a,b" yields two items, a/a and b/b.
                val split = getString(R.string.eduLevelSelector).split(",")
                split.forEach {
                    selectLabels.add(JsBaseData().apply {
                        name = it
                        value = it
                    })
                }
            }

            else -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.choiceLabel), this)
                ToastUtils.showFormattedToast("error")
            }
        }
        setAdapter()
    }

    //设置adapter
    private fun setAdapter() {
        // Runs after getLabel has filled the shared list, so the first attach already shows every
        // loaded item.
        adapter.notifyDataSetChanged()
        rvList.adapter = adapter
        adapter.setMode(mode)
        adapter.isChecked(mode != 1)
        adapter.setOnItemClickListener(object : ChoiceStringListAdapter.ChoiceItemClickListener {
            override fun onItemClicked(pos: Int, data: JsBaseData) {
                if (mode == 1) checkedOneTo(data)
                else selectedOne(pos)
            }
        })
    }
    /** 清除所有选择 */
    private fun clearSelected() {
        selectLabels.forEach { it.isSelected = false }
    }

    /**
     * mode=1单选
     * mode!=1多选
     * @param pos 选中下标
     */
    private fun selectedOne(pos: Int) {
        // Flips the flag on the shared list item in place and redraws the whole list.
        selectLabels[pos].isSelected = !selectLabels[pos].isSelected
        adapter.notifyDataSetChanged()
    }

    /** 单选返回数据传值*/
    private fun checkedOneTo(dt: JsBaseData) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        // The single pick is wrapped in a one-item list so the result has the same JSON array
        // shape as the multi-select result.
        bundle.putString("result", GsonUtil.toJson(arrayListOf<JsBaseData>().apply { add(dt) }))
        setResultOk(bundle)
    }

    /** 多选返回数据 */
    override fun onBackPressed() {
        // Only a non-empty checked set is turned into a result; with nothing checked the screen
        // closes as usual.
        if (adapter.getChecked().isNotEmpty()) {
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("result", GsonUtil.toJson(adapter.getChecked()))
            setResultOk(bundle)
        } else super.onBackPressed()
    }
}
