/*
 * Lets the user edit the list of majors they teach, then returns the edited request to the caller.
 * The request arrives as JSON in the "obj" extra, and its authCode is used to fetch a
 * department-and-major tree into majors. Each row in local is a MajorDTOS that the adapter shows.
 * Picker popups and text edits write into rows by position. On save, every row is checked and the
 * request, now holding the rows, is sent back as JSON under the same "obj" key.
 */
package com.norroza.online.edu.view.activity.authentication_teacher

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.bean.request.MajorDTOS
import com.norroza.online.edu.api.bean.request.ReqAuthentication
import com.norroza.online.edu.api.bean.response.authentication_teacher.AuthDepartment
import com.norroza.online.edu.api.bean.response.authentication_teacher.AuthUniversity
import com.norroza.online.edu.common.adapter.authentication_teacher.AuthFacultyAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.ToastUtils

/**
 * 老师授课学校页面
 * */

class TeachSchoolsActivity : UIActivity() {
    private val mTAG = javaClass.name
    private var req: ReqAuthentication? = null
    private var adapter: AuthFacultyAdapter? = null
    /**
     * Rows shown on screen; the adapter is built on this same list, so writes here appear after
     * the matching notify call.
     */
    private val local = ArrayList<MajorDTOS>()
    /**
     * Departments of the first returned university; each row's facultyIndex indexes this list and
     * majorIndex indexes the chosen department's children.
     */
    private val majors = ArrayList<AuthDepartment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructor_schools)
        // Without an intent or extras, init never runs, so no click listeners are attached.
        intent ?: return
        val bundle = intent.extras ?: return
        val json = bundle.getString("obj")
        req = GsonUtil.fromJson(json, ReqAuthentication::class.java) as ReqAuthentication
        // The fetch is asynchronous, so majors stays empty until OnSuccess runs and the pickers
        // list nothing before then.
        getMajors(req!!.authCode!!)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.授课学校信息), this)

        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(this)

        val llAdd = findViewById<LinearLayout>(R.id.llAdd)
        // A new empty row is added and the adapter rebuilt, which also refreshes the bottom bar's
        // visibility.
        llAdd.setOnClickListener {
            val info = MajorDTOS()
            local.add(info)
            setAdapter()
        }
        val btn = findViewById<TextView>(R.id.btnSave)
        btn.setOnClickListener { checkInput() }

        // Rows already in the incoming request are shown again, so earlier choices can be edited.
        req?.majorDTOS?.let { local.addAll(it) }
        setAdapter()
    }

    /**
     * 教师学校提交
     */
    private fun checkInput() {
        var canSubmit = true
        val ids = ArrayList<Long>()
        // Checking continues past a failing row, so several toasts may show at once; for rows with
        // majorId 5 and 5, the first adds 5 to ids and the second gives the duplicate message.
        for (info in local) {
            if (info.facultyName.isNullOrEmpty()) {
                showToast(getString(R.string.请选择院系))
                canSubmit = false
            }
            // The department picker resets majorId to -1, so a row whose department changed fails
            // here until a major is picked again.
            if (info.majorId <= 0 || info.majorName.isNullOrEmpty()) {
                showToast(getString(R.string.请选择专业))
                canSubmit = false
            } else {
                if (ids.contains(info.majorId)) {
                    showToast(getString(R.string.专业信息重复))
                    canSubmit = false
                } else {
                    ids.add(info.majorId)
                }
            }
            if (info.number.isNullOrEmpty()) {
                showToast(getString(R.string.请输入工号))
                canSubmit = false
            }
        }
        if (!canSubmit) return
        // The edited rows replace the request's list before it is serialized back to the caller.
        req!!.majorDTOS = local
        val bundle = Bundle()
        bundle.putString("obj", GsonUtil.toJson(req))
        setResultOk(bundle)
    }

    /**
     * 选择系部列表
     * */
    private fun showDepartmentPicker(index: Int) {
        // Each department's name is filled from its label before the list goes to the popup; the
        // result handler below reads name.
        majors.forEach { it.name = it.label }
        PopListUtils.showSinglePop(this, getString(R.string.选择系部), majors, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, popupWindow: PopupWindow) {
                popupWindow.dismiss()
                local[index].facultyName = majors[pos].name
                local[index].facultyIndex = pos
                // The old major belonged to the previous department, so major name, id and index
                // are cleared.
                local[index].majorName = ""
                local[index].majorId = -1
                local[index].majorIndex = -1
                adapter?.notifyItemChanged(index)
            }
        }).showAsDropDown(findViewById(R.id.cvTitle))
    }

    /**
     * 选择专业列表
     * */
    private fun showMajorPicker(index: Int, depart: Int) {
        // depart comes from the row's facultyIndex, which the click handler has already checked
        // against majors.indices.
        majors[depart].children.forEach { it.name = it.label }
        PopListUtils.showSinglePop(this, getString(R.string.选择专业), majors[depart].children, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, popupWindow: PopupWindow) {
                popupWindow.dismiss()
                local[index].majorName = majors[depart].children[pos].name
                local[index].majorId = majors[depart].children[pos].value
                local[index].majorIndex = pos
                adapter?.notifyItemChanged(index)
            }
        }).showAsDropDown(findViewById(R.id.cvTitle))
    }

    private fun showClassesPicker(index: Int, depart: Int, major: Int) {
    }

    private fun setAdapter() {
        // A new adapter is built on each call rather than reusing the old one.
        adapter = AuthFacultyAdapter(local)
        adapter?.setOnItemClickListener(object : AuthFacultyAdapter.OnItemActionListener {
            override fun onItemClicked(pos: Int, type: Int) {
                // Type codes from the adapter: -1 deletes the row, 0 picks a department, 1 picks a
                // major.
                when (type) {
                    -1 -> {
                        local.removeAt(pos)
                        // A full refresh is used because removal shifts the positions of later
                        // rows.
                        adapter?.notifyDataSetChanged()
                    }

                    0 -> {
                        showDepartmentPicker(pos)
                    }

                    1 -> {
                        // A facultyIndex outside the list, such as -1 or any value while majors is
                        // still empty, shows the department prompt instead.
                        if (local[pos].facultyIndex in majors.indices) showMajorPicker(pos, local[pos].facultyIndex)
                        else showToast(getString(R.string.请选择院系))
                    }
                }
            }

            override fun onItemModify(pos: Int, txt: String) {
                // Typed text is stored as is; emptiness is only checked on save.
                local[pos].number = txt
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        findViewById<LinearLayout>(R.id.llBottom).visibility = if (local.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 系部专业
     */
    private fun getMajors(code: String) {
        // The auth code is put into the URL template with String.format.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(AuthenticationApi.GET_MAJOR_FOR_AUTH_CODE, code), mTAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

            override fun OnSuccess(resp: BaseResp?) {
                // Clearing first keeps a repeated response from adding the departments twice.
                majors.clear()
                val data = GsonUtil.parseList(resp?.data, AuthUniversity::class.java)
                if (data.isNotEmpty()) {
                    // Only the first university's children are kept; any later entries are
                    // ignored.
                    majors.addAll(data.first().children)
                } else showToast(getString(R.string.系部专业不存在))
            }
        }, getToken())
    }
}
