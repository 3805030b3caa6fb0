/*
 * Drives a form for recording one dormitory patrol entry: the user picks a school, then a
 * dormitory through PlaceChoiceActivity, then a patrol type loaded for that dormitory, fills in
 * names and details, attaches up to MAX photos and submits. Every input writes straight into the
 * shared req object, and checkInput decides again whether the commit button is enabled after the
 * fields that gate it change. Submission runs as a chain of callbacks: photos, if any, are
 * compressed, an upload config is fetched, the files are uploaded, their URLs are stored in req
 * and only then is req posted. Without photos the post is made directly. After a successful post
 * the listener set by setOnRefresh is notified and the form is reset for the next entry.
 */
package com.norroza.online.edu.view.fragment.dormitory_check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.request.check_dormitory.ReqCheckDormitory
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryType
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.dormitory_check.PlaceChoiceActivity
import com.norroza.online.edu.widget.ImgShowDialog

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.ToastUtils

class CommitCheckDormitoryFragment: UIFragment() {

    private val TAG = CommitCheckDormitoryFragment::class.java.name
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    private var adapter: ImgAdapter? = null

    /**
     * Holds every form value; commit serializes it whole as the post body, and clear replaces it
     * with a fresh instance.
     */
    private var req = ReqCheckDormitory()
    private val types = ArrayList<CheckDormitoryType>()
    /**
     * Index into types of the chosen patrol type; -1 means none, which keeps commit disabled and
     * is restored whenever the school changes or the form is cleared.
     */
    private var selectPos = -1
    /**
     * Id of the chosen school; it stays 0 until getSchool returns a non-empty list, and the
     * dormitory row refuses to open while it is not positive.
     */
    private var universityId = 0
    private var schoolPos = -1
    private val schools = ArrayList<DataDir>()

    /**
     * Image paths shown in the grid, the same list instance the adapter and choiceUploadUtil
     * receive; index 0 holds the "pic_add" placeholder whenever there are fewer than MAX entries.
     */
    private val pic = ArrayList<String>()
    /**
     * Cap on list entries, placeholder included, enforced in addPic and passed to
     * choiceUploadUtil.
     */
    private val MAX = 6
    private val REQ_DORMITORY = 257
    private val REQ_FILTER = 258

    private var onRefresh: RefreshListener? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_check_dormitory, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {

        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = GridLayoutManager(mContext, 3)
        choiceUploadUtil = FileChoiceUploadUtil(mActivity!!)
        choiceUploadUtil!!.setMAX(MAX)

        // The placeholder must be in place before setImgAdapter, which builds a new adapter only
        // when pic holds one entry or fewer.
        pic.add(0, "drawable/pic_add.png")
        setImgAdapter()

        requireView().findViewById<RelativeLayout>(R.id.rlDormitory).setOnClickListener {
            if (universityId > 0){
                val bundle = Bundle()
                bundle.putInt("type", 1)
                // The school id is passed so the chooser can list that school's places; its answer
                // comes back in onActivityResult under REQ_DORMITORY.
                bundle.putInt("schoolId", universityId!!)
                startActivityForResult(PlaceChoiceActivity::class.java, bundle, REQ_DORMITORY)
            }else {
                ToastUtils.showFormattedToast("请先选择学校")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlType).setOnClickListener {
            // Types are fetched per dormitory, so the type list is only opened once a dormitory is
            // chosen.
            if (req.dormitoryId > 0) {
                if (types.isNotEmpty()) {
                    showTypeWindow()
                } else {
                    ToastUtils.showFormattedToast("暂无巡查类型，请联系管理员")
                }
            }else {
                ToastUtils.showFormattedToast("请先选择宿舍")
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.rlSchool).setOnClickListener {
            if (schools.isNotEmpty()) {
                showSchoolWindow()
            } else {
                ToastUtils.showFormattedToast("暂无巡查学校，请联系管理员")
            }
        }

        // Phone and instructor fields are optional: they update req without calling checkInput,
        // unlike the student name and detail fields.
        requireView().findViewById<EditText>(R.id.edvInstructorPhone).afterTextChanged {
            req.instructorPhone = it
        }
        requireView().findViewById<EditText>(R.id.edvPerson).afterTextChanged {
            req.studentName = it
            checkInput()
        }
        requireView().findViewById<EditText>(R.id.edvInstructor).afterTextChanged {
            req.instructorName = it
        }
        requireView().findViewById<EditText>(R.id.edvStuPhone).afterTextChanged {
            req.studentPhone = it
        }
        requireView().findViewById<EditText>(R.id.edvReason).afterTextChanged {
            req.detail = it
            checkInput()
        }
        requireView().findViewById<Button>(R.id.btnCommit).setOnClickListener {
            // Photos go through the upload chain first, which ends in commit; when pic holds only
            // the placeholder the list is empty and the post is made at once.
            if (getUploadList().isNotEmpty()) {
                getOss(getUploadList())
            } else {
                commit()
            }
        }
        getSchool()
    }

    private fun clear() {
        // getType runs before req is replaced, so its query uses the dormitory just submitted; the
        // school selection in schoolPos and universityId is kept across the reset.
        getType()
        req = ReqCheckDormitory()
        requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
        selectPos = -1
        requireView().findViewById<TextView>(R.id.tvType).text = ""
        requireView().findViewById<TextView>(R.id.tvDormitory).text = ""

        requireView().findViewById<EditText>(R.id.edvInstructor).setText("")
        requireView().findViewById<EditText>(R.id.edvStuPhone).setText("")
        requireView().findViewById<EditText>(R.id.edvInstructorPhone).setText("")
        requireView().findViewById<EditText>(R.id.edvPerson).setText("")
        requireView().findViewById<TextView>(R.id.tvDutyDormitory).setText("")
        requireView().findViewById<EditText>(R.id.edvReason).setText("")

        // Reset to just the placeholder so setImgAdapter sees one entry and attaches a new
        // adapter.
        pic.clear()
        pic.add(0, "drawable/pic_add.png")
        setImgAdapter()
    }
    /**
     * Enables commit only when a school list exists, the dormitory id is positive, a type is
     * chosen, and student name and detail are non-empty; the first failing check disables the
     * button and returns.
     */
    private fun checkInput() {
        if (schools.isEmpty()) {
            requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
            return
        }
        if (req.dormitoryId <= 0){
            requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
            return
        }
        if (selectPos < 0) {
            requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
            return
        }
        if (req.studentName.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
            return
        }
        if (req.detail.isNullOrEmpty()) {
            requireView().findViewById<Button>(R.id.btnCommit).isEnabled = false
            return
        }

        // universityId is copied into req only here, so it reaches the post body only after every
        // check has passed.
        req.universityId = universityId
        requireView().findViewById<Button>(R.id.btnCommit).isEnabled = true
    }

    private fun getType() {

        showLoading(TAG)
        // The type list is requested with the current school and dormitory ids; on failure the
        // previous types stay in place.
        OkHttpUtil.getInstance().requestAsyncGet(CheckDormitoryApi.GET_TYPES2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                types.clear()
                // The contents are replaced in the same list, so showTypeWindow always reads the
                // latest result.
                types.addAll(GsonUtil.parseList(resp?.getData(), CheckDormitoryType::class.java))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", universityId), Param("dormitoryId", req.dormitoryId))
    }

    private fun showTypeWindow(){
        // Each label appends patrolNum in full-width brackets, e.g. typeName "A" with patrolNum 3
        // gives "A（3）"; the click handler below relies on this format to reject a zero count.
        val list = ArrayList<String>()
        types.forEach {
            list.add("${it.typeName}（${it.patrolNum}）")
        }
        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        // Both sizes are MATCH_PARENT, so the popup is laid out at full width and height.
        val pop = PopupWindow(view, -1, -1)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val layout = view.findViewById<LinearLayout>(R.id.llOneData)
        val center = view.findViewById<TextView>(R.id.tvTitle)
        val confirm = view.findViewById<TextView>(R.id.tvConfirm)

        for (i in list) {
            val tv1 =layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv1.text = i
            // Highlights the row whose index equals the stored selection, so reopening the popup
            // shows the earlier choice.
            tv1.isSelected = selectPos == list.indexOf(i)
            tv1.tag = list.indexOf(i)
            tv1.setOnClickListener {
                // A type whose label shows a count of zero is not stored; the popup stays open
                // and any earlier choice is kept.
                if (!tv1.text.contains("（0）")) {
                    // The tag holds the row's index, which matches the position in types because
                    // the labels were built from types in the same order.
                    selectPos = tv1.tag as Int
                    requireView().findViewById<TextView>(R.id.tvType).text = types[selectPos].typeName
                    req.accessControlTypeId = types[selectPos].id
                    req.accessControlTypeName = types[selectPos].typeName
                    checkInput()
                    pop.dismiss()
                } else {
                    ToastUtils.showFormattedToast("当前类型已达到填报上限")
                }
            }
            layout.addView(tv1)
        }
        center.text = getString(R.string.选择类型)
        confirm.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        // Focusable lets the popup take touches and back presses, and with outside touches enabled
        // a tap outside closes it.
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(requireView().findViewById<TextView>(R.id.tvType))
    }

    private fun showSchoolWindow() {
        val arr = ArrayList<String>()
        schools.forEach {
            arr.add(it.getName())
        }

        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(view, -1, -1)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val layout = view.findViewById<LinearLayout>(R.id.llOneData)
        val center = view.findViewById<TextView>(R.id.tvTitle)
        val confirm = view.findViewById<TextView>(R.id.tvConfirm)

        for (i in arr) {
            val tv1 =layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv1.text = i
            tv1.isSelected = schoolPos == arr.indexOf(i)
            tv1.tag = arr.indexOf(i)
            tv1.setOnClickListener {
                // Switching school clears the dormitory and type, because both belong to the
                // previous school; checkInput then disables commit since dormitoryId is 0.
                schoolPos = tv1.tag as Int
                requireView().findViewById<TextView>(R.id.tvSchool).text =
                    arr[schoolPos]
                universityId = schools[schoolPos].getId()
                requireView().findViewById<TextView>(R.id.tvType).text = ""
                requireView().findViewById<TextView>(R.id.tvDormitory).text = ""
                req.dormitoryId = 0
                req.accessControlTypeId = 0
                selectPos = -1
                checkInput()
                pop.dismiss()
            }
            layout.addView(tv1)
        }
        center.text = "选择学校"
        confirm.setOnClickListener {
            pop.dismiss()
        }
        pop.setBackgroundDrawable(drawable)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(requireView().findViewById<TextView>(R.id.tvType))
    }

    /**
     * Skips the placeholder and passes every other path through compressImageIfLarge, so the
     * returned paths may differ from those in pic; an empty result means no photos are attached.
     */
    private fun getUploadList(): ArrayList<String> {
        val list = ArrayList<String>()
        pic.forEach {
            if (it.contains("pic_add")) return@forEach
            list.add(BitmapUtils().compressImageIfLarge(it))
        }
        return list
    }

    /**
     * The loading indicator stays up across the whole chain and is dismissed only on a failure
     * here or in upload, or by commit's callbacks. When the response carries no data, upload is
     * not started.
     */
    private fun getOss(urls: ArrayList<String>) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.getData()?.let { upload(it, urls) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun upload(js: String, urls: ArrayList<String>) {
        // The server's config JSON is reused as the upload request, with one "path" key added to
        // it.
        val obj = JSONObject(js)
        var s = ""
        // Joins the paths with commas, e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
        urls.forEach {
            s += if (s.isNotEmpty()) ",$it" else it
        }

        obj.put("path", s)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The uploader's result is parsed as a list of ResFile, whose fileUrl values
                // become the attachment list.
                val list = GsonUtil.parseList(result, ResFile::class.java)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {}
        }).execute(obj.toString())
    }

    private fun setUploadList(list: ArrayList<ResFile>) {
        val list1 = ArrayList<String>()
        list.forEach {
            list1.add(it.fileUrl)
        }
        // fileUrl holds a JSON array string of the uploaded URLs and is set just before the post
        // that sends it.
        req.fileUrl = GsonUtil.toJsonArrayList(list1)
        commit()
    }

    private fun commit() {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestPostJson(CheckDormitoryApi.ADD_CHECK, TAG, object : NetCallBack {
                // The refresh listener runs before clear, so the host is told of the new entry
                // before the form resets.
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("提交成功")
                    dismissLoading()
                    onRefresh?.refresh()
                    clear()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), GsonUtil.toJson(req))
    }

    private fun getSchool() {
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(CheckDormitoryApi.GET_SCHOOLS, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Schools are appended to the list, and the first one is preselected so the
                    // dormitory row can open at once.
                    schools.addAll(GsonUtil.parseList(resp!!.getData(), DataDir::class.java))
                    if (schools.isNotEmpty()) {
                        schoolPos = 0
                        universityId = schools.first().getId()
                        requireView().findViewById<TextView>(R.id.tvSchool).text = schools.first().getName()
                    }
                    // With exactly one school there is nothing to choose, so the school row is
                    // hidden.
                    if (schools.size==1) {
                        requireView().findViewById<RelativeLayout>(R.id.rlSchool).visibility = View.GONE
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken())
    }

    private fun addPic(str:String){
        addPic(arrayListOf(str))
    }
    /**
     * Adds new paths without duplicates, trims from the front down to MAX, then restores the
     * placeholder at index 0 if room remains. Example with MAX 6: [add, a, b, c, d, e] plus f
     * gives seven entries; removing from the front drops the placeholder, leaving [a..f], and at
     * size 6 no placeholder is added back.
     */
    private fun addPic(arr: List<String>?) {
        arr?.forEach { path ->
            if (!pic.contains(path)) {
                pic.add(path)
            }
        }
        while (pic.size > MAX) pic.removeAt(0)
        if (pic.isNotEmpty()) {
            if (!pic[0].contains("pic_add") && pic.size < MAX) {
                pic.add(0, "drawable/pic_add.png")
            }
        } else {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter?.notifyDataSetChanged()
    }

    private fun setImgAdapter() {

        // With real images present the existing adapter is only refreshed; with one entry or fewer
        // a new adapter is built over pic, which is how init and clear attach it.
        if (pic.size > 1) {
            adapter?.notifyDataSetChanged()
        } else {
            adapter = ImgAdapter(pic, mContext!!)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        // Clicks are told apart by the item's string: the placeholder, a value containing "del",
        // or a real image.
        adapter?.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                when {
                    data.contains("pic_add") -> {
                        if (hasPermission()){
                            // choiceUploadUtil is given the same pic list before its dialog opens;
                            // the chosen files come back through onActivityResult.
                            choiceUploadUtil?.setPic(pic, false)
                            choiceUploadUtil?.showAddDialog(0, 0, 8)
                        }else {
                            requestPermission()
                        }

                    }
                    data.contains("del") -> {
                        // Example: [a, b, c, d, e, f] with no placeholder; deleting one leaves
                        // five, so the placeholder is put back at index 0.
                        if (pic.size > pos) pic.removeAt(pos)
                        if (pic.size > 0 && !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                        adapter?.notifyDataSetChanged()
                    }
                    else -> {

                        showImgDialog(pic, pos)
                    }
                }
            }
        })
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // The dialog receives the same list instance, and the grid is refreshed when it closes.
        val d =ImgShowDialog.createWithListAndPosition(pic, pos)
        d.setOnDismiss {
            adapter?.notifyDataSetChanged()
        }
        d.show(childFragmentManager, TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled chooser leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 272) {
                // For 272 the chosen path is read from choiceUploadUtil rather than from the
                // intent; for 273 a list of paths arrives under the "data" extra.
                val path = choiceUploadUtil!!.path
                addPic(path)
            } else if (requestCode == 273) {
                if (data != null && data.extras != null) {
                    val path = data.extras!!.getStringArrayList("data")
                    val isAll = data.extras!!.getBoolean("isAll", false)
                    addPic(path)
                }
            } else if (requestCode == REQ_DORMITORY) {
                if (data != null && data.extras != null){
                    // A dormitory is accepted only with a positive dutyUserId; otherwise nothing
                    // in req changes and a toast is shown.
                    val id = data.extras!!.getLong("dutyUserId")
                    if (id > 0) {
                        requireView().findViewById<TextView>(R.id.tvDormitory).text = data.extras!!.getString("areaName")
                        req.dormitoryId = data.extras!!.getInt("areaId")
                        req.dormitoryNumber = data.extras!!.getString("areaNum", "")
                        req.dormitoryName = data.extras!!.getString("areaName", "")

                        req.dutyUserName = data.extras!!.getString("userName")
                        req.dutyUserId = id
                        requireView().findViewById<TextView>(R.id.tvDutyDormitory).text = data.extras!!.getString("userName")

                        // checkInput runs first, and the type list is then fetched for the newly
                        // chosen dormitory.
                        checkInput()
                        getType()
                    } else {
                        ToastUtils.showFormattedToast("该宿舍暂无责任人")
                    }
                }

            }else if (requestCode == REQ_FILTER){

            }
        }
    }

    /**
     * The fragment holds this listener and invokes it after each successful post.
     */
    fun setOnRefresh(onRefresh: RefreshListener) {
        this.onRefresh = onRefresh
    }


    interface RefreshListener {
        fun refresh()
    }
}
