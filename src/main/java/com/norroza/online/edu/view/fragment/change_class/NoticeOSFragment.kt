/*
 * Shows a paged list of type-9 notices in a RecyclerView, with pull-to-refresh and load-more
 * driving getNotice through the shared pageNum counter. Tapping a notice parses its contentData
 * JSON and routes by notice type to a detail screen, sometimes after one or two more requests,
 * then reports the notice as read. The notices list is shared by reference with OSNoticeAdapter,
 * so it is changed in place. For video-task sign-up the chain runs getSignUpStatus, then
 * getSignUpSchool, then checkedSchool, and signUpStatus must be cached by the first step before
 * checkedSchool or onActivityResult read it.
 */
package com.norroza.online.edu.view.fragment.change_class

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.leave_school.LeaveSchool
import com.norroza.online.edu.api.bean.response.morality_discipline.DisciplineInfo
import com.norroza.online.edu.api.bean.response.video_task.SignUpSchool
import com.norroza.online.edu.api.bean.response.video_task.SignUpStatus
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.base.BaseResList
import com.norroza.online.edu.common.adapter.change_class.OSNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.arrearage.ArrearageDetailsActivity
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationDetailsActivity
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.discipline.WriteBehaviorActivity
import com.norroza.online.edu.view.activity.discipline.WriteDisciplineActivity
import com.norroza.online.edu.view.activity.dormitory_check.CheckDetailsActivity
import com.norroza.online.edu.view.activity.images_manage.abarbeitung.AbarbeitungDetailsActivity
import com.norroza.online.edu.view.activity.leave_school.LeaveSchoolDetailsActivity
import com.norroza.online.edu.view.activity.leave_school.WriteLeaveSchoolDetailsActivity
import com.norroza.online.edu.view.activity.video_task.TaskAgreementActivity
import com.norroza.online.edu.view.activity.video_task.TaskDetailsActivity
import com.norroza.online.edu.view.activity.video_task.TaskRegisterActivity
import com.norroza.online.edu.view.activity.video_task.TaskStatusActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeOSFragment : UIFragment() {

    /**
     * Set in onCreateView; every other method dereferences it with !!, so they must only run after
     * the view is inflated.
     */
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * The adapter holds this same list instance, so it is cleared and appended to rather than
     * reassigned; replacing it would leave the adapter showing a stale list.
     */
    private var notices: ArrayList<ResNotice.Notice> = arrayListOf()
    private val pageSize: Int = 10
    /**
     * One-based page counter: incremented by load-more, reset to 1 by refresh, and stepped back
     * when a later page fails.
     */
    private var pageNum: Int = 1
    /**
     * Rebuilt by setAdapter whenever page 1 is loaded; readOne also uses it to redraw.
     */
    private var adp: OSNoticeAdapter = OSNoticeAdapter(notices)
    /**
     * Cached by getSignUpStatus and read later by checkedSchool and onActivityResult.
     */
    private var signUpStatus: SignUpStatus? = null
    /**
     * Request code for TaskAgreementActivity; onActivityResult matches on it to handle the signed
     * universities.
     */
    private val REQ: Int = 257

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout must contain rvWrongBook and refresh, which init and the callbacks
        // look up by id.
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun doGet() {
        getNotice()
    }


    private fun init() {

        // Only the layout manager is set here; the adapter is attached when the first page
        // arrives.
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).run {
            layoutManager = LinearLayoutManager(mContext)
        }

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before fetching so getNotice requests the next page; its
                // failure callback undoes this.
                pageNum++
                getNotice()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes getNotice clear the list and setAdapter build a fresh
                // adapter.
                pageNum = 1
                getNotice()
            }
        })


        // Initial load with pageNum still 1.
        getNotice()
    }

    /**
     * Both finish calls are made because either animation may be running; it is called on success
     * and on failure.
     */
    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages were appended to the same list, so a notify is enough; for example page 2
        // adds its items after the first ten already shown.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        // For page 1 a new adapter wraps the same notices list and the click listener is
        // registered again.
        adp = OSNoticeAdapter(notices)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : OSNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: ResNotice.Notice) {
                try {
                    // contentData must be JSON object text; if parsing fails, the catch below
                    // shows a toast.
                    val jsonObject = JSONObject(data.contentData)
                    val jo: JSONObject
                    // When contentData has an "id" key, that value is parsed as a nested object.
                    // For example {"id":{"id":7,"classId":3}} gives jo = the inner object and
                    // recordId 7. Without the key, the whole contentData is used.
                    if (jsonObject.has("id")) {
                        jo = JSONObject(jsonObject.opt("id").toString())
                    } else {
                        jo = JSONObject(data.contentData)
                    }
                    // optInt returns 0 when the key is missing, so recordId can be 0.
                    val recordId = jo.optInt("id")
                    val vacationStatus = jo.optInt("vacationStatus")
                    when (type) {
                        //跳转
                        in 1..3 -> toAc(recordId)
                        // Types 5, 6 and 8 open nothing, but the read marking after the try still
                        // runs.
                        5, 6 -> {
                        }
                        8 -> {
                        }
                        //欠费
                        9 -> {
                            // classId and studentId come from jo, while the name comes from a
                            // nested object inside the outer contentData. If that key is absent,
                            // optString yields an empty string and the JSONObject constructor
                            // throws, which is caught below.
                            toOwe(jo.optInt("classId"), jo.optInt("studentId"), JSONObject(jsonObject.optString("{1}")).optString("name"))
                        }
                        10 -> {
                            toTask(jo)
                        }
                        //查寝 学生宿舍信息
                        11 -> {
                            // Passes the record id and its type; toCheckDormitory turns the type
                            // into a role.
                            toCheckDormitory(jo.optLong("id"), jo.optInt("type"))
                        }
                        //认证
                        12 -> {
                            toAuthAc(jo.optLong("caId"), jo.optInt("caStatus"))
                        }
                        //思德教育-思想道德
                        13 -> {
                            // Needs a non-empty classInfo and a positive id; otherwise only a
                            // toast is shown.
                            if (jo.optString("classInfo") != null && jo.optString("classInfo").isNotEmpty() && jo.optLong("id") > 0) {
                                getDiscipline(jo.optLong("id"), jo.optString("classInfo"), jo.optInt("type"))
                            } else
                                ToastUtils.showFormattedToast("数据异常，请联系管理员")
                        }
                        //思德教育-思想道德
                        14 -> {
                            if (jo.optString("classInfo") != null && jo.optString("classInfo").isNotEmpty()) {
                                // Uses the notice's own id rather than the id inside contentData
                                // as the record id.
                                getBehavior(data.id.toLong(), jo.optString("classInfo"))
                            } else {
                                ToastUtils.showResToast(R.string.数据异常)
                            }
                        }
                        15, 16 -> {
                            // Types 15 and 16 open the same screen, which is told apart by the
                            // notice type; userType is always 0 here.
                            startActivity(AbarbeitungDetailsActivity::class.java, Bundle().apply {
                                putLong("dataId", jo.optLong("id"))
                                putInt("type", data.type)
                                putInt("userType", 0)
                            })
                        }
                        else -> {
                            // Every type not listed above, such as 0, 4, 7 or anything above 16,
                            // is treated as a leave-school record id.
                            getHoliday(recordId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showResToast(R.string.数据id异常)
                }
                // Runs even after an exception; only unread notices, those whose state is not 1,
                // are reported. The position is looked up in the shared list.
                if (data.state != 1)
                    readOne(notices.indexOf(data))
            }
        })
    }

    /**
     * On success, builds a TeachClass from the classInfo JSON and opens WriteDisciplineActivity
     * with it and the record id.
     */
    private fun getDiscipline(dId: Long, infoJson: String, nType: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_DISCIPLINE_DETAILS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val info = GsonUtil.fromJson(resp?.data, DisciplineInfo::class.java) as DisciplineInfo
                val jo = JSONObject(infoJson)
                val teachClass = ResTeachClass.TeachClass()
                // classInfo keys are mapped onto TeachClass fields: facultyId to departmentId,
                // universityId to schoolId, and likewise for the names.
                teachClass.departmentId = jo.optInt("facultyId")
                teachClass.schoolId = jo.optInt("universityId")
                teachClass.schoolName = jo.optString("universityName")
                teachClass.departmentName = jo.optString("facultyName")
                teachClass.id = jo.optInt("id")
                teachClass.name = jo.optString("name")
                startActivity(WriteDisciplineActivity().javaClass, Bundle().apply {
                    putString("obj", GsonUtil.toJson(teachClass))
                    putLong("id", dId)
                    // Notice sub-type 0 opens the screen as instructor; any other value opens it
                    // as non-instructor.
                    putBoolean("isInstructor", nType == 0)
                })
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("id", dId))
    }

    private fun getBehavior(dId: Long, infoJson: String) {
        showLoading(TAG)
        // The record id is appended to the URL path rather than sent as a parameter.
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_RECORD_FOR_NOTICE + dId, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null) {
                    // Data of four characters or fewer is treated as a deleted record; for example
                    // the text "null" has length 4 and leads to the toast. Null data shows
                    // nothing, but loading is still dismissed.
                    if (resp.data!!.length > 4) {
                        val jo = JSONObject(infoJson)
                        val teachClass = ResTeachClass.TeachClass()
                        teachClass.departmentId = jo.optInt("facultyId")
                        teachClass.schoolId = jo.optInt("universityId")
                        teachClass.schoolName = jo.optString("universityName")
                        teachClass.departmentName = jo.optString("facultyName")
                        teachClass.id = jo.optInt("id")
                        teachClass.name = jo.optString("name")
                        startActivity(WriteBehaviorActivity().javaClass, Bundle().apply {
                            putString("obj", GsonUtil.toJson(teachClass))
                            putLong("id", dId)
                        })
                    } else {
                        showToast("该数据已被删除")
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * Requests message type 9 at the current pageNum; pageSize is not sent with this request.
     */
    private fun getNotice() {
        val list = mutableListOf<Param>()
        list.add(Param("type", 9))
        list.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val notice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                // Page 1 replaces the contents; later pages append.
                if (pageNum == 1) {
                    notices.clear()
                }
                notices.addAll(notice.list)
                // Load-more stays enabled only while the response reports a next page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(notice.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Undoes the increment from onLoadMore so a retry asks for the same page; page 1
                // is never decremented.
                if (pageNum > 1) {
                    pageNum--
                }
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }

        }, getToken(), list)
    }

    /**
     * Opens the authentication details in notice mode, with status checking off and the notice's
     * status passed through.
     */
    private fun toAuthAc(caId: Long, state: Int) {
        startActivity(AuthenticationDetailsActivity().javaClass, Bundle().apply {
            putLong("id", caId)
            putBoolean("checkStatus", false)
            putBoolean("isNotice", true)
            putInt("status", state)
        })
    }

    private fun toAc(id: Int) {
        startActivity(ChangeClassDetailActivity().javaClass, Bundle().apply { putInt("id", id) })
    }

    private fun toCheckDormitory(dataId: Long, role: Int) {
        startActivity(CheckDetailsActivity().javaClass, Bundle().apply {
            putLong("dataId", dataId)
            // Maps the notice type to a role: 1 becomes 2 and any other value becomes 1. For
            // example, type 0 gives role 1.
            putInt("role", if (role == 1) 2 else 1)
        })
    }

    private fun toTask(contentData: JSONObject) {
        // getInt throws when a key is missing; the click handler's catch turns that into a toast.
        val type = contentData.getInt("type")
        val bundle = Bundle()
        if (type == 0) {
            // An adopted sign-up, with isAdopt 1, goes straight to the register screen with its
            // signUpId; otherwise the server sign-up status decides the next screen.
            if (contentData.getInt("isAdopt") == 1) {
                bundle.putInt("dataId", contentData.getInt("signUpId"))
                bundle.putInt("type", contentData.getInt("taskType"))
                bundle.putBoolean("isNotice", true)
                startActivity(TaskRegisterActivity::class.java, bundle)
            } else {
                getSignUpStatus(contentData.getInt("taskType"))
            }
        } else {
            // Any non-zero type is treated as a submitted result and opens its details by
            // submitResultId.
            bundle.putInt("resultId", contentData.getInt("submitResultId"))
            startActivity(TaskDetailsActivity().javaClass, bundle)
        }
    }

    private fun toOwe(classId: Int, studentId: Int, name: String) {
        val bundle = Bundle()
        bundle.putString("userName", name)
        bundle.putInt("userId", studentId)
        bundle.putInt("classId", classId)
        startActivity(ArrearageDetailsActivity().javaClass, bundle)
    }

    /**
     * leaveId carries the notice's record id alongside the fetched record's own id and state.
     */
    private fun toLeave(leave: LeaveSchool, schoolLeveId: Int) {
        val bundle = Bundle()
        bundle.putLong("id", leave.id)
        bundle.putInt("type", leave.state)
        bundle.putInt("leaveId", schoolLeveId)
        // State 3 opens the write screen; every other state opens the details screen.
        if (leave.state == 3) {
            startActivity(WriteLeaveSchoolDetailsActivity().javaClass, bundle)
        } else {
            startActivity(LeaveSchoolDetailsActivity().javaClass, bundle)
        }
    }

    /**
     * Sends messageType 9, matching the list type requested in getNotice, and readType as the
     * string "2".
     */
    private fun readOne(pos: Int) {
        val jo = JSONObject()
        jo.put("messageId", notices[pos].id.toLong())
        jo.put("messageType", 9)
        jo.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The notice is marked read locally only after the server accepts the request,
                // then the list is redrawn.
                notices[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jo.toString())
    }

    /**
     * Fetches the leave-school record by the notice's id, then toLeave picks the screen from its
     * state.
     */
    private fun getHoliday(id: Int) {
        showLoading(TAG)
        val para = mutableListOf<Param>()
        para.add(Param("leaveId", id))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_SCHOOL_BY_ID, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val leave = GsonUtil.fromJson(resp?.data, LeaveSchool().javaClass) as LeaveSchool
                toLeave(leave, id)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), para)
    }

    private fun getSignUpStatus(type: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_STATUS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null) {
                    // Cached in the field because checkedSchool and onActivityResult read it
                    // later.
                    signUpStatus = GsonUtil.fromJson(resp.data, SignUpStatus::class.java) as SignUpStatus
                    // The chain continues only when signUpState is true; otherwise nothing opens
                    // after loading is dismissed.
                    if (signUpStatus!!.signUpState) {
                        getSignUpSchool(type)
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("taskType", type))
    }

    /**
     * Chooses the screen from the schools' isAdopt values. With no school at isAdopt 2, it
     * registers against the first school, or with dataId 0 if there are none; for example [isAdopt
     * 1 id 4, isAdopt 0 id 9] gives dataId 4. When any school is at isAdopt 2, the cached
     * universities decide between the commitment dialog and the status screen.
     */
    private fun checkedSchool(sch: BaseResList<SignUpSchool>, type: Int) {
        var intent: Bundle
        val checkedSchool = sch.list.filter { it.isAdopt == 2 }
        if (checkedSchool.isEmpty()) {
            val school = arrayListOf<SignUpSchool>()
            // No entry here has isAdopt 2, so this filter keeps the whole list.
            school.addAll(sch.list.filter { it.isAdopt != 2 })
            if (school.isEmpty()) {
                intent = Bundle()
                intent.putInt("dataId", 0)
                intent.putInt("type", type)
                startActivity(TaskRegisterActivity::class.java, intent)
            } else {
                intent = Bundle()
                intent.putInt("dataId", school.first().id)
                intent.putInt("type", type)
                startActivity(TaskRegisterActivity::class.java, intent)
            }
        } else {
            val arrayList1 = arrayListOf<VtUniversitySignUpSate>()
            // Relies on signUpStatus having been cached by getSignUpStatus earlier in the same
            // chain.
            arrayList1.addAll(signUpStatus!!.vtUniversitySignUpSates.filter { it.signCommitmentLetterState })
            if (arrayList1.isEmpty()) {
                val arrayList2 = arrayListOf<VtUniversitySignUpSate>()
                // Only universities with signUpState 2 and an unsigned commitment letter are
                // offered for signing.
                arrayList2.addAll(signUpStatus!!.vtUniversitySignUpSates.filter { it.signUpState == 2 && !it.signCommitmentLetterState })
                showComment(type, arrayList2)
            } else {
                val college = signUpStatus!!.vtUniversitySignUpSates.filter { it.signUpState == 2 }
                intent = Bundle()
                intent.putInt("type", type)
                // distinctBy keeps the first entry for each universityId, so two entries for
                // university 3 become one.
                intent.putString("school", GsonUtil.toJsonList(college.distinctBy { it.universityId }))
                startActivity(TaskStatusActivity::class.java, intent)
            }

        }
    }

    private fun showComment(type: Int, first: ArrayList<VtUniversitySignUpSate>) {
        val messageDialog = MessageDialog.createWithButtons("#提示#", "你还未签订承诺书，请先签订承诺书！", "取消", "#去签订#", true)
        messageDialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                // Only button index 1 proceeds; any other button simply closes the dialog.
                if (i == 1) {
                    val intent = Bundle()
                    intent.putInt("type", 0)
                    intent.putInt("taskType", type)
                    intent.putString("university", GsonUtil.toJsonArrayList(first))
                    // The signed universities come back to onActivityResult under REQ.
                    startActivityForResult(TaskAgreementActivity::class.java, intent, REQ)
                }
            }
        })
        messageDialog.show(childFragmentManager, javaClass.name)
    }

    private fun getSignUpSchool(type: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_SIGN_UP_UNIVERSITY, TAG, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null) {
                    // Only the first page, with at most pageSize schools, is requested, so
                    // checkedSchool sees just those.
                    val sch: BaseResList<SignUpSchool> = GsonUtil.parseResList(resp.data!!, SignUpSchool::class.java)
                    checkedSchool(sch, type)
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), Param("pageNum", 1), Param("pageSize", pageSize),
                Param("type", type), Param("userId", user?.id))
    }

    /**
     * For a successful REQ result, each cached university whose id was returned is marked as
     * signed, and a TaskStatusActivity is started for each match. For example, ids [3,5] that
     * match two cached entries start two screens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 258 && data != null) {
                val extras = data.extras
                if (extras != null) {
                    val universityId = extras.getIntegerArrayList("universityId")
                }
            }
            if (requestCode == REQ && data != null) {
                val extras = data.extras
                if (extras != null) {
                    val universityId = extras.getIntegerArrayList("universityId")
                    signUpStatus?.vtUniversitySignUpSates?.forEach {
                        if (universityId!!.contains(it.universityId)) {
                            it.signCommitmentLetterState = true
                            val intent = Bundle()
                            intent.putInt("type", 0)
                            intent.putString("school", GsonUtil.toJsonArrayList(arrayListOf(it)))
                            startActivity(TaskStatusActivity::class.java, intent)
                        }
                    }
                }
            }
        }
    }
}
