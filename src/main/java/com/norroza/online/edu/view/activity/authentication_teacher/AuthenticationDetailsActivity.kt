/*
 * Shows one teacher authentication record, fetched from the server by id, as a column of label and
 * value rows plus two lists. onCreate reads the id, status and flags from the intent extras and
 * calls getDetails. getDetails requests the record asynchronously, parses it into res, separately
 * fills instructorNames from the same JSON, then calls showDetails to rebuild the view. Confirming
 * the OTP dialog opened from the title bar sets checkStatus and reloads; after that the back key
 * reports the flag to the caller. When the screen was opened with isNotice, destroying it sends a
 * request to clear the user's status.
 */
package com.norroza.online.edu.view.activity.authentication_teacher

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonParser
import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.request.ReqAuthentication
import com.norroza.online.edu.common.adapter.authentication_teacher.AuthFacultyAdapter
import com.norroza.online.edu.common.adapter.authentication_teacher.AuthSchoolsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutInflaterUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CheckOTPDialog
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.LogUtil
import unnamed.ToastUtils

class AuthenticationDetailsActivity : UIActivity() {
    private val mTAG = javaClass.name
    /**
     * Stays -1 only when the intent has no extras, in which case no request is made; extras
     * without an "id" key give 0.
     */
    private var dataId = -1L
    private var checkStatus = false
    private var isNotice = false
    private var res: ReqAuthentication? = null
    /**
     * A value of 2 leaves both adapters with their default background; any other value gives both
     * lists the green rounded background.
     */
    private var status = 1
    /**
     * Maps classesId to instructor name for AuthSchoolsAdapter; parseInstructorNames clears and
     * refills it on every successful response.
     */
    private val instructorNames = HashMap<Int, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_details)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.认证详情), this)
        intent.extras?.let {
            checkStatus = it.getBoolean("checkStatus", false)
            isNotice = it.getBoolean("isNotice", false)
            dataId = it.getLong("id")
            status = it.getInt("status")
            // Loading happens only inside this block, so an intent without extras leaves the
            // screen empty.
            getDetails()
        }

        findViewById<CustomTitleBar>(R.id.cvTitle).apply {
            // The click still opens the dialog after checkStatus becomes true, even though the
            // text is then blank.
            rightTxtView.setOnClickListener {
                showDialog()
            }
        }
    }

    override fun onBackPressed() {
        // Once the OTP dialog has been confirmed, back reports checkStatus through setResultOk
        // instead of the default back handling.
        if (checkStatus) {
            val bundle = Bundle()
            bundle.putBoolean("checkStatus", checkStatus)
            setResultOk(bundle)
        } else {
            super.onBackPressed()
        }
    }

    private fun showDetails() {
        // Clears earlier rows first, because this runs again after every reload and would
        // otherwise append a second set.
        findViewById<LinearLayout>(R.id.llBase).removeAllViews()
        // When parsing produced no ReqAuthentication, only the cleared rows remain.
        res?.let {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.apply {
                text = if (!checkStatus) getString(R.string.查看完整信息) else ""
            }

            findViewById<LinearLayout>(R.id.llBase).let {
                // toString on a null field shows the text "null", while politicalStatus falls back
                // to "-".
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.岗位), res?.positionName.toString()))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.name), res?.name.toString()))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.IDCardNum), res?.card.toString()))
                // Sex codes "0", "1" and "2" map to their labels; any other value, null included,
                // shows "-".
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.sex), when (res?.sex) {
                    "0" -> getString(R.string.男)
                    "1" -> getString(R.string.女)
                    "2" -> getString(R.string.保密)
                    else -> "-"
                }.toString()))
                // The country code comes from user_2, not from the fetched record.
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.phone), "+${user_2?.countryType} ${res?.phone}"))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.politicalStatus), res?.politicalStatus ?: "-"))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.所在行政单位), res?.administrationName.toString()))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.teacherTitle), res?.teacherTitle.toString()))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.eduLevel), res?.education.toString()))
                // A null doubleDivision is also not equal to 0, so it shows the 是 label; only
                // exactly 0 shows 否.
                val remarks = if (res?.doubleDivision != 0) {
                    getString(R.string.是)
                } else {
                    getString(R.string.否)
                }
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.doubleDivision), remarks.toString()))
                it.addView(LayoutInflaterUtils.getItem(this@AuthenticationDetailsActivity, getString(R.string.院校), res?.universityName.toString()))
            }

            res?.majorDTOS?.let {
                // The section is made visible only for a non-empty list and is not hidden again if
                // a later reload returns an empty one.
                if (it.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.llTeach).visibility = View.VISIBLE
                }
                val teacherAdapter = AuthFacultyAdapter(it)
                teacherAdapter.setDelete(View.GONE)
                if (status != 2){
                    teacherAdapter.setBackgroundRes(R.drawable.round5_alpha_green_bg)
                }
                findViewById<RecyclerView>(R.id.rlTeach).apply {
                    adapter = teacherAdapter
                }
            }

            res?.classDTOS?.let {
                if (it.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.llInstructor).visibility = View.VISIBLE
                }
                // Receives the map by reference; parseInstructorNames has already filled it before
                // showDetails runs.
                val schoolAdapter = AuthSchoolsAdapter(it, instructorNames)
                schoolAdapter.setDelete(View.GONE)
                if (status != 2){
                    schoolAdapter.setBackgroundRes(R.drawable.round5_alpha_green_bg)
                }
                findViewById<RecyclerView>(R.id.rlInstructor).apply {
                    adapter = schoolAdapter
                }
            }
        }
    }

    private fun showDialog() {
        CheckOTPDialog().apply {
            // Runs after the dialog confirms: the flag is set before reloading, so the redrawn
            // title bar hides its right text.
            onOk = {
                checkStatus = true
                getDetails()
            }
        }.show(supportFragmentManager, "otpDialog")

    }

    override fun onDestroy() {
        // Only screens opened from a notice clear the user status on the way out.
        if (isNotice) {
            exit()
        }
        super.onDestroy()
    }

    private fun exit() {
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CLEAR_USER_STATUS,
                mTAG, ClearUserStatusCallBack(),
                getToken(),
                Param("role", "caUser"))
    }

    /**
     * A nested, not inner, class, so it holds no reference to the activity whose onDestroy started
     * the request.
     */
    class ClearUserStatusCallBack : NetCallBack {
        override fun OnFailed(e: String, code: Int) {
            ToastUtils.showFormattedToast(e)
        }

        override fun OnSuccess(resp: BaseResp) {
            TeacherInfoModel.getInstance().apply {
                // On success the stored message code is reset to an empty string.
                setMsgCode("")
            }
        }
    }

    private fun getDetails() {
        // Both callbacks dismiss this loading indicator, on failure as well as on success.
        showLoading(mTAG)

        OkHttpUtil.getInstance().requestAsyncGet(AuthenticationApi.GET_AUTHENTICATION_INFO_ENCRYPTED,
                mTAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The safe cast leaves res null when the parsed result is not a ReqAuthentication.
                res = GsonUtil.fromJson(resp?.data, ReqAuthentication::class.java) as? ReqAuthentication
                // Reads the same raw JSON a second time to build instructorNames before
                // showDetails hands the map to the adapter.
                parseInstructorNames(resp?.data)
                showDetails()
            }
        },
                getToken(),
                Param("id", dataId)
        )
    }

    private fun parseInstructorNames(json: String?) {
        instructorNames.clear()
        if (json.isNullOrEmpty()) return
        try {
            val root = JsonParser().parse(json).asJsonObject
            // A missing classDTOS returns with an empty map; a value that is not an array throws
            // and is caught below.
            val classArray = root.getAsJsonArray("classDTOS") ?: return
            classArray.forEach { element ->
                val obj = element.asJsonObject
                val classIdElement = obj.get("classesId")
                if (classIdElement == null) {
                    return@forEach
                }
                val instructorName = obj.get("instructorName")?.takeIf { it.isJsonPrimitive }?.asString
                if (classIdElement.isJsonPrimitive) {
                    // A string primitive such as "12" converts to 12; a non-numeric value throws,
                    // ending the whole loop with only the earlier entries kept.
                    val classId = classIdElement.asInt
                    if (!instructorName.isNullOrEmpty()) {
                        // Empty names are not stored; a repeated classesId keeps the last name
                        // seen.
                        instructorNames[classId] = instructorName
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only logged, so the map keeps whatever entries were added before the
            // failure.
            LogUtil.error(mTAG, "parseInstructorNames: ${e.message}")
        }
    }

}
