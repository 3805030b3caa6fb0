/*
 * Lets the user edit the class entries of a request that arrives as JSON under "obj" and passes
 * the updated request back. onCreate parses the request, starts an async fetch of the faculty,
 * major and class tree for its auth code, then builds the row list from the request's existing
 * entries. Each row picks a department, major and class from popups that index into the fetched
 * tree, and picking a higher level clears the levels below it. The save button checks every row
 * and hands the request JSON, under "obj", to setResultOk.
 */
package com.norroza.online.edu.view.activity.authentication_teacher

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.bean.request.ClassDTOS
import com.norroza.online.edu.api.bean.request.ReqAuthentication
import com.norroza.online.edu.api.bean.response.authentication_teacher.AuthFaculty
import com.norroza.online.edu.common.adapter.authentication_teacher.AuthSchoolsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import unnamed.LogUtil
import unnamed.ToastUtils

class InstructorSchoolsActivity : UIActivity() {

    private val mTAG = this::class.java.name

    /**
     * Parsed from the intent; its classDTOS seed the rows and are replaced by the edited rows on
     * save.
     */
    private var req: ReqAuthentication? = null

    private var adapter: AuthSchoolsAdapter? = null

    /**
     * Rows being edited. The adapter receives this list, and every picker callback writes into it
     * before notifying the adapter.
     */
    private val local = ArrayList<ClassDTOS>()

    /**
     * Tree from the server. A row's departmentIndex and majorIndex are positions in this list and
     * its children, so they only match the tree that is loaded when they were chosen.
     */
    private val faculties = ArrayList<AuthFaculty>()

    /**
     * Class value mapped to instructor name, read from the raw response JSON.
     */
    private val instructorNames = HashMap<Int, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructor_schools)
        // Without extras nothing is set up: no request, no fetch, no title or listeners.
        intent?.extras?.let {
            val str = it.getString("obj")
            req = GsonUtil.fromJson(str, ReqAuthentication::class.java) as ReqAuthentication
            // Throws if the request or its authCode is null.
            val authCode = req!!.authCode!!
            // The fetch is asynchronous, so init builds the list before faculties is filled.
            getClasses(authCode)
            init()
        }
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.辅导员学校信息), this@InstructorSchoolsActivity)
        val rvList = findViewById<RecyclerView>(R.id.rvList)
        rvList.layoutManager = LinearLayoutManager(this@InstructorSchoolsActivity)

        findViewById<LinearLayout>(R.id.llAdd).setOnClickListener {
            local.add(ClassDTOS())
            // The adapter is rebuilt instead of notified so the bottom bar visibility is refreshed
            // too.
            setAdapter()
        }

        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            checkInput()
        }

        req?.classDTOS?.let { local.addAll(it) }
        setAdapter()
    }

    /**
     * Checks every row without stopping early, so one tap can show several toasts, and saving
     * proceeds only if all checks pass. Example: ids 5, 7, 5 give a duplicate toast on the third
     * row. Ids of 0 or less are never recorded, so they are not reported as duplicates. An empty
     * list passes and saves no classes.
     */
    private fun checkInput() {
        var canGo = true
        val classesIds = ArrayList<Int>()
        for (classes in local) {
            if (classes.facultyName.isNullOrEmpty()) {
                // 请选择院系
                showToast(getString(R.string.请选择院系))
                canGo = false
            }

            if (classes.majorName.isNullOrEmpty()) {
                // 请选择专业
                showToast(getString(R.string.请选择专业))
                canGo = false
            }

            if (classes.classesId <= 0) {
                // 请选择班级
                showToast(getString(R.string.请选择班级))
                canGo = false
            } else if (classesIds.contains(classes.classesId)) {
                // 班级信息重复
                showToast(getString(R.string.班级信息重复))
                canGo = false
            } else classesIds.add(classes.classesId)
        }

        if (canGo) {
            // The rows list itself is stored in the request, which is then serialized.
            req!!.classDTOS = local
            val bundle = Bundle()
            bundle.putString("obj", GsonUtil.toJson(req))
            setResultOk(bundle)
        }
    }

    private fun showDepartmentPicker(index: Int) {
        // Each faculty's name is filled from its label before display, and that name is stored on
        // the row.
        for (data in faculties) data.name = data.label
        PopListUtils.showSinglePop(this@InstructorSchoolsActivity, getString(R.string.管理院系), faculties, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                pop.dismiss()
                // A new department clears major and class. classesId -1 fails the save check until
                // a class is picked again.
                local[index].facultyName = faculties[pos].name
                local[index].departmentIndex = pos
                local[index].majorName = ""
                local[index].majorIndex = -1
                local[index].classesName = ""
                local[index].classesId = -1
                adapter?.notifyItemChanged(index)
            }
        }).showAsDropDown(findViewById(R.id.cvTitle))
    }

    private fun showMajorPicker(index: Int, depart: Int) {
        // depart is the row's departmentIndex, checked by the caller against faculties.indices.
        for (data in faculties[depart].children) data.name = data.label
        PopListUtils.showSinglePop(this@InstructorSchoolsActivity, getString(R.string.管理专业), faculties[depart].children, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                pop.dismiss()
                local[index].majorName = faculties[depart].children[pos].name
                local[index].majorIndex = pos
                local[index].classesName = ""
                local[index].classesId = -1
                adapter?.notifyItemChanged(index)
            }
        }).showAsDropDown(findViewById(R.id.cvTitle))
    }

    private fun showClassesPicker(index: Int, depart: Int, major: Int) {
        val classes = faculties[depart].children[major].children
        for (data in classes) data.name = data.label
        // One entry per class, in the same order. It is empty when no name is known. Otherwise it
        // is the formatted string resource with the name, e.g. value 12 mapped to a name gives
        // getString(R.string.替换标记, name).
        val instructors = classes.map { clazz ->
            instructorNames[clazz.value]?.takeIf { it.isNotEmpty() }?.let { getString(R.string.替换标记, it) } ?: ""
        }
        PopListUtils.showSinglePop(this@InstructorSchoolsActivity, getString(R.string.管理班级),
            classes, object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    pop.dismiss()
                    local[index].classesName = classes[pos].name
                    // The class value becomes classesId, the key used for duplicate checks.
                    local[index].classesId = classes[pos].value
                    adapter?.notifyItemChanged(index)
                }
            }, R.layout.item_choice_class_with_instructor, instructors).showAsDropDown(findViewById(R.id.cvTitle))
    }

    private fun setAdapter() {
        // A new adapter is built on each call. The bottom bar is shown only while at least one row
        // exists.
        adapter = AuthSchoolsAdapter(local, instructorNames)
        adapter?.setOnItemClickListener(object : AuthSchoolsAdapter.ItemActionListener {
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    //删除班级信息
                    -1 -> {
                        local.removeAt(pos)
                        adapter?.notifyDataSetChanged()
                    }
                    //管理院系
                    0 -> showDepartmentPicker(pos)
                   //管理专业
                    1 -> if (local[pos].departmentIndex in faculties.indices) showMajorPicker(pos, local[pos].departmentIndex)
                    else showToast(getString(R.string.请选择院系))
                    //管理班级
                    2 -> if (local[pos].departmentIndex in faculties.indices) showClassesPicker(pos, local[pos].departmentIndex, local[pos].majorIndex)
                    else showToast(getString(R.string.请选择院系))
                }
            }

            override fun onItemModify(pos: Int, txt: String) {}
        })
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        //渲染底部
        findViewById<LinearLayout>(R.id.llBottom).visibility = if (local.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Walks the raw JSON as faculties, then children (majors), then children (classes). Branches
     * without a children array are skipped, as are classes whose value is missing or not a
     * primitive. The map is cleared first. A parse error is logged and stops the walk, keeping the
     * entries already added.
     */
    private fun parseInstructorNames(json: String?) {
        instructorNames.clear()
        if (json.isNullOrEmpty()) return

        try {
            val root = JsonParser().parse(json).asJsonArray
            for (facultyElement in root) {
                val children = facultyElement.asJsonObject.getAsJsonArray("children") ?: continue
                for (majorElement in children) {
                    val classes = majorElement.asJsonObject.getAsJsonArray("children") ?: continue
                    for (classElement in classes) {
                        val classObject = classElement.asJsonObject
                        val value = classObject.get("value")
                        if (value == null || value.isJsonNull || !value.isJsonPrimitive) continue
                        val instructorName = readInstructorName(classObject)
                        if (!instructorName.isNullOrEmpty()) {
                            instructorNames[value.asInt] = instructorName
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.error(mTAG, "parseInstructorNames: ${e.message}")
        }
    }

    /**
     * Returns the first non-empty primitive found, trying the keys in array order, or null.
     */
    private fun readInstructorName(obj: JsonObject): String? {
        for (key in INSTRUCTOR_NAME_KEYS) {
            val value = obj.get(key)
            if (value != null && value.isJsonPrimitive && value.asString.isNotEmpty()) {
                return value.asString
            }
        }
        return null
    }

    /**
     * Earlier keys win, so instructorName takes precedence over the others.
     */
    private val INSTRUCTOR_NAME_KEYS = arrayOf(
        "instructorName",
        "oldInstructorName",
        "counselorName",
        "existingInstructorName"
    )

    private fun getClasses(authCode: String) {
        // The auth code is formatted into the URL, and the request carries the user's token.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(AuthenticationApi.GET_CLASS_FOR_AUTH_CODE, authCode),
            mTAG, object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    // On failure only a toast is shown, and faculties and names are left as they
                    // were.
                    ToastUtils.showFormattedToast(e)
                }

                override fun OnSuccess(resp: BaseResp?) {
                    // Cleared on every success. Existing rows keep indices that now point into the
                    // new list.
                    faculties.clear()
                    val list = GsonUtil.parseList(resp?.data, AuthFaculty::class.java)
                    if (list.isNotEmpty()) {
                        faculties.addAll(list)
                        // Names are read from the same data string that produced the faculty list.
                        // An empty list clears the names and warns that no department or major
                        // exists.
                        parseInstructorNames(resp?.data)
                    } else {
                        instructorNames.clear()
                        showToast(getString(R.string.系部专业不存在))
                    }
                }
            }, getToken())
    }
}
