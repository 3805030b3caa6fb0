/*
 * Shows the student's school and class entries, taken from the StuUserInfoModel singleton, in a
 * RecyclerView, with a title-bar menu that opens CheckOTPDialog or the change-class record screen.
 * init draws the list once from cached model data. getUserInfo asks the server for fresh data and
 * registers a DataChangeListener that redraws the list when the model reports a change. onDestroy
 * removes that listener. Tapping a row serializes that entry to JSON and passes it to
 * StuApplyChangeClassActivity under the key "cls".
 */
package com.norroza.online.edu.view.activity.userinfo

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.common.adapter.userinfo.SchoolsAdapter
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.change_class.StuApplyChangeClassActivity
import com.norroza.online.edu.view.activity.change_class.StuChangeClassRecordActivity
import com.norroza.online.edu.widget.CheckOTPDialog
import kotlinx.android.synthetic.main.activity_base_recyclerview.*
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes

/**
 *@desc 学校信息
 */
class SchoolsActivity : UIActivity() {

    private val TAG = javaClass.name
    /**
     * Holds the listener registered in getUserInfo so onDestroy can remove it from the singleton;
     * it stays null if getUserInfo never ran.
     */
    private var dataChange: StuUserInfoModel.DataChangeListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The layout must be set before init, because the synthetic views cvTitle, rvList, refresh
        // and tvNoData come from it.
        setContentView(R.layout.activity_base_recyclerview)
        init()
    }

    /**
     * 初始化属性与组件
     */
    private fun init() {
        //标题栏
        cvTitle.setTitleWithBack(resources.getString(R.string.schoolInfo), this)
        cvTitle.rightTxtView.txtRes(R.string.more2)
        cvTitle.rightTxtView.setOnClickListener { showPopMenu() }

        //recyclerview
        rvList.layoutManager = LinearLayoutManager(this)
        //刷新部件
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        refresh.setOnRefreshLoadMoreListener(RefreshListener())
        // Reads only cached data; if the info or its userClassInfoDTO is null, setSchoolList is
        // skipped and tvNoData keeps its layout visibility.
        StuUserInfoModel.getInstance().getStuUserInfo()?.userClassInfoDTO?.let {
            setSchoolList(it)
        }
    }

    //根据验证码状态与账号类型设置标题栏右侧按钮
    private fun notifyTitle() {
        // A null code leaves the label as it is. An empty code shows R.string.查看完整信息. A non-empty
        // code shows changeClassRecord only when user_2 has type 2 or isDouble 2.
        val msgCode = StuUserInfoModel.getInstance().getMsgCode()
        if (msgCode != null) {
            if (msgCode.isEmpty()) {
                cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
            } else {
                if (user_2?.type == 2 || user_2?.isDouble == 2) {
                    cvTitle.rightTxtView.txtRes(R.string.changeClassRecord)
                }
            }
        }
        // The click target is chosen by comparing the shown text with the resource string, so any
        // other label, more2 included, opens StuChangeClassRecordActivity.
        cvTitle.rightTxtView.setOnClickListener {
            when {
                cvTitle.rightTxtView.text == getString(R.string.查看完整信息) -> {
                    showDialog()
                }
                else -> {
                    startActivitys(StuChangeClassRecordActivity()::class.java)
                }
            }
        }
    }

    /**
     * 显示弹窗
     */
    private fun showDialog() {
        val dialog = CheckOTPDialog()
        dialog.onOk = {
            // Once the code check passes, the label is reset to the menu text and the student
            // info is fetched again.
            cvTitle.rightTxtView.txtRes(R.string.more2)
            getUserInfo()
        }
        dialog.show(supportFragmentManager, "otpDialog")
    }

    /**
     * 显示pop菜单
     */
    private fun showPopMenu() {
        // Inflating with a null root means the popup's size comes from the constructor arguments
        // below.
        val view = (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_home_menu, null)
        val tvScan = view.findViewById<TextView>(R.id.tvScan)
        val tvDifficult: TextView = view.findViewById<TextView>(R.id.tvDifficult)
        tvScan.txtRes(R.string.查看完整信息)
        tvDifficult.txtRes(R.string.changeClassRecord)
        // -2 is WRAP_CONTENT, so the popup sizes itself to the inflated menu in both dimensions.
        setMPopupWindow(PopupWindow(view, -2, -2))
        val dw = resources.getDrawable(R.drawable.transparent0)//透明色
        tvDifficult.visibility = View.VISIBLE
        tvScan.setOnClickListener {
            // The dialog opens only while the code is null or empty; the popup is dismissed in
            // either case.
            if (StuUserInfoModel.getInstance().getMsgCode().isNullOrEmpty()) {
                showDialog()
            }
            mPopupWindow?.let {
                it.dismiss()
            }
        }
        tvDifficult.setOnClickListener {
            startActivitys(StuChangeClassRecordActivity()::class.java)
            mPopupWindow?.let {
                it.dismiss()
            }
        }
        view.setOnClickListener {
            mPopupWindow?.let {
                it.dismiss()
            }
        }
        mPopupWindow?.let {
            it.setBackgroundDrawable(dw)
        }
        mPopupWindow?.let {
            // With outside touches off and focus on, the popup takes input until one of its own
            // views dismisses it.
            it.isOutsideTouchable = false
        }
        mPopupWindow?.let {
            it.isFocusable = true
        }
        mPopupWindow?.showAsDropDown(cvTitle.rightTxtView)
    }


    /**
     * 获取学生信息
     */
    private fun getUserInfo() {
        // Loading is cleared in the listener callback, once the model reports new data.
        showLoading(TAG)
        // The request is sent first, and its result arrives through the listener registered on the
        // next line.
        StuUserInfoModel.getInstance().getStuUserInfoForServer()
        StuUserInfoModel.getInstance().addDataChange(object : StuUserInfoModel.DataChangeListener {
            override fun OnDataChanged(type: Int) {
                // The type argument is ignored; any change re-reads the model's cached info and
                // rebuilds the list.
                StuUserInfoModel.getInstance().getStuUserInfo()?.userClassInfoDTO?.let {
                    setSchoolList(it)
                }
                dismissLoading()

            }
        }.also { dataChange = it })
    }

    /**
     * 加载学校列表
     */
    private fun setSchoolList(schools: ArrayList<StuUserInfo.UserClassInfoDTOBean>) {
        // An empty list shows tvNoData and leaves any earlier adapter on rvList in place.
        if (schools.isEmpty()) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
            // Each call builds a new adapter, which replaces the previous one.
            val adapter = SchoolsAdapter(schools, this)
            rvList.setAdapter(adapter)
            adapter.setOnItemClickListener(object : SchoolsAdapter.ItemClickListener {
                override fun onItemClicked(i: Int) {
                    val bundle = Bundle().apply {
                        // The index selects from the captured list, so tapping the third row sends
                        // schools[2] as JSON.
                        putString("cls", Gson().toJson(schools[i]))
                    }
                    startActivity(StuApplyChangeClassActivity()::class.java, bundle)
                }

            })
        }
    }

    /**
     * 刷新监听器
     */
    class RefreshListener : OnRefreshLoadMoreListener {
        override fun onLoadMore(refreshLayout: RefreshLayout) {

        }

        override fun onRefresh(refreshLayout: RefreshLayout) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the singleton from calling back into this destroyed
        // activity.
        dataChange?.let { StuUserInfoModel.getInstance().removeDataChange(it) }
    }
}
