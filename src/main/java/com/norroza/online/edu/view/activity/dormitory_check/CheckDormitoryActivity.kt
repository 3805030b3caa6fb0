/*
 * Shows one dormitory check record in read-only form. onCreate sets up the layout, reads "dataId"
 * from the launch extras and fetches that record with an asynchronous GET. The success callback
 * parses the response data into a CheckDormitoryRecord and passes it to showIt, which locks the
 * inputs and fills them in. Attached files arrive as a JSON array string, which becomes the image
 * list for a three-column grid. Tapping an image opens ImgShowDialog at that position.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryRecord
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog

import kotlinx.android.synthetic.main.activity_check_dormitory.*

import org.json.JSONArray

import unnamed.ToastUtils

/**
 * 查寝记录
 */
class CheckDormitoryActivity:UIActivity() {

    /**
     * The class name is used both as the loading tag and as the dialog's fragment tag.
     */
    private val mTAG = javaClass.name
    /**
     * Stays null when the record has no images, so the later adapter?. calls do nothing in that
     * case.
     */
    private var adapter : ImgAdapter ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_dormitory)
        init()
    }
    private fun init() {
        rvList.layoutManager = GridLayoutManager(this, 3)
        cvTitle.visibility = View.VISIBLE
        cvTitle.setTitleWithBack(getString(R.string.记录详情), this)
        rlSchool.visibility = View.GONE

        // With no extras no request is made and the form stays empty; a missing "dataId" key makes
        // getInt return 0.
        val intent = intent.extras
        intent?.let {
            doGet( it.getInt("dataId"))
        }
    }

    /**
     * 显示
     */
    private fun showIt(details: CheckDormitoryRecord?) {
        // Inputs are disabled and hints cleared before the null check, so the screen is read-only
        // even when details is null.
        edvInstructor.isEnabled = false
        edvStuPhone.isEnabled = false
        edvInstructorPhone.isEnabled = false
        edvPerson.isEnabled = false
        edvReason.isEnabled = false
        btnCommit.visibility = View.GONE
        edvInstructor.hint = ""
        edvStuPhone.hint = ""
        edvInstructorPhone.hint = ""
        edvPerson.hint = ""
        edvReason.hint = ""
        details?.run {
            tvDormitory.text = dormitoryName
            tvType.text = accessControlTypeName
            edvInstructor.setText(instructorName)
            edvStuPhone.setText(studentPhone)
            edvInstructorPhone.setText(instructorPhone)
            edvPerson.setText(studentName)
            edvReason.setText(detail)
            // Values of 10 characters or fewer are skipped, so "[]" (2 characters) never reaches
            // the parser; a longer string that is not a JSON array makes JSONArray throw.
            if (!fileUrl.isNullOrEmpty() && fileUrl!!.length>10){
                val jsonArray = JSONArray(fileUrl)
                val list = ArrayList<String>()
                for (i in  0 until jsonArray.length()){
                    list.add(jsonArray.get(i).toString())
                }
                setImgAdapter(list)
            }
        }
    }

    /**
     * img
     */
    private fun setImgAdapter(pic : ArrayList<String>) {
        // An empty list hides the label and the grid and leaves adapter unset, so no click
        // listener is attached.
        if (pic.size > 0) {
            tvImg.visibility = View.VISIBLE
            rvList.visibility = View.VISIBLE
            adapter = ImgAdapter(pic, this)
            rvList.adapter = adapter
        } else {
            tvImg.visibility = View.GONE
            rvList.visibility = View.GONE
        }
        adapter?.setEditable(View.GONE)
        adapter?.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                when{
                    // Items are told apart by substring: "pic_add" marks the add placeholder,
                    // "del" a delete action, and anything else is treated as an image to view.
                    data.contains("pic_add") -> {
                        if (!hasPermission()) {
                            requestPermission()
                        }
                    }
                    data.contains("del") -> {
                        // The size check ignores a stale position. Afterwards, if items remain and
                        // the first is not the placeholder, it is put back at index 0. For
                        // example, deleting index 0 from [a, b] gives [pic_add, b].
                        if (pic.size > pos){
                            pic.removeAt(pos)
                        }
                        if (pic.size>0){
                            val data = pic[0]
                            if (!data.contains("pic_add")) {
                                pic.add(0, "drawable/pic_add.png")
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }
                    else -> {
                        showImgDialog(pic, pos)
                    }
                }
            }
        })
    }

    private fun showImgDialog(pic : ArrayList<String>, pos:Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic,pos)
        // The dialog gets the same list instance, so the grid is redrawn on dismiss to match its
        // current contents.
        dialog.setOnDismiss {
            adapter?.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, mTAG)
    }

    /**
     * GET
     */
    private fun doGet( dataId :Int) {
        showLoading(mTAG)
        // The id is sent as a Param and the token comes from getToken().
        OkHttpUtil.getInstance().requestAsyncGet(CheckDormitoryApi.GET_DETAILS ,"", object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The cast allows a null result, in which case showIt only locks the fields. The
                // loading indicator is dismissed after the views are filled.
                showIt(GsonUtil.fromJson(resp?.data,CheckDormitoryRecord::class.java) as CheckDormitoryRecord?)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure showIt is never called, so the fields keep their layout defaults and
                // stay editable.
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(),Param("id" , dataId))
    }
}
