/*
 * Lets a student pick a new class and submit a class-change request. On start it parses the
 * current class from the intent extra "cls", shows it, and loads the university's colleges into
 * schools. Tapping the select text opens a popup that steps through college, then major, then
 * class, filling major and cls from the chosen parent's children. Closing the popup calls setNew
 * to show or hide the chosen class, and the commit button asks for confirmation before posting the
 * request and opening the detail screen with the returned id. The picker state lives in type and
 * pos1 to pos3, which persist across popup openings.
 */
package com.norroza.online.edu.view.activity.change_class

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.SpinnerSchoolBean
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.common.adapter.change_class.PopSchoolsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.txtRes

import org.json.JSONObject

class StuApplyChangeClassActivity : UIActivity() {
    /**
     * Current class, parsed from the "cls" extra in init. The network load and every later step
     * dereference it with !!, so it must be set before getSchool runs.
     */
    private var oldClass: UserAllInfo.ClassInfo? = null
    /**
     * The chosen target class. It stays null until a class is picked at the third picker level and
     * is reset to null whenever a college or major is re-picked, which is what the commit button
     * checks.
     */
    private var newClass: SpinnerSchoolBean? = null

    /**
     * Picker level the next list click applies to: 0 college, 1 major, 2 class. It becomes 3 after
     * a class is picked, so further clicks fall into the empty else branch until a radio button is
     * checked again.
     */
    private var type: Int = 0
    private val tag = javaClass.name
    /**
     * schools holds the colleges from the server, while major and cls are refilled from the
     * children of the chosen college and major. The adapter shows one of these lists at a time.
     */
    private val schools = arrayListOf<SpinnerSchoolBean>()
    private val major = arrayListOf<SpinnerSchoolBean>()
    private val cls = arrayListOf<SpinnerSchoolBean>()
    /**
     * Indices into schools, major and cls of the current choices, where -1 means nothing is chosen
     * at that level. They survive between popup openings so the buttons can show the earlier
     * labels.
     */
    private var pos1: Int = -1
    private var pos2: Int = -1
    private var pos3: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_change_class_stu)

        init()
    }

    private fun init() {
        intent.extras?.let {
            oldClass = GsonUtil.fromJson(it.getString("cls"), UserAllInfo.ClassInfo().javaClass) as UserAllInfo.ClassInfo
            oldClass?.let {
                setUI(it)
            }
        }

        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.apply_change_class), this)
        ImageLoader2.loadImageSizedToView(this, findViewById<CircleImageView>(R.id.ivHead), user_2?.avatar)
        findViewById<TextView>(R.id.tvSelect).setOnClickListener {
            // schools is empty while the load is running or after it failed, so the picker would
            // have nothing to show.
            if (schools.isEmpty()) {
                ToastUtils.showResToast(R.string.院系班级缺失提示)
                return@setOnClickListener
            }
            showPopWindow()
        }
        findViewById<Button>(R.id.btnCommit).setOnClickListener {
            if (newClass != null) {
                showConfirm()
            } else {
                ToastUtils.showResToast(R.string.转班提示)
            }
        }

        //获取院系信息
        getSchool()
    }

    /**
     * 显示现班级信息
     * @param cls ClassInfo
     */
    private fun setUI(cls: UserAllInfo.ClassInfo) {
        val buffer = StringBuffer()

        buffer.append(getString(R.string.nowClass))
        buffer.append(String.format("%s>", cls.universityName))
        // The department is shown only if it is non-empty and collegeType or dataType equals 1.
        // For example, university "U", department "D" with collegeType 1, major "M" and class "C"
        // give the nowClass text followed by "U>D>M>C". With both types 0 the result is "U>M>C".
        if (cls.departmentName.isNotEmpty() && (cls.collegeType == 1 || cls.dataType == 1)) {
            buffer.append(String.format("%s>", cls.departmentName))
        }
        if (cls.majorName.isNotEmpty()) {
            buffer.append(String.format("%s>", cls.majorName))
        }
        buffer.append(cls.className)

        findViewById<TextView>(R.id.tvOut).text = buffer.toString()
    }

    /**
     * 显示新班级信息
     */
    private fun setNew() {
        // newClass is set only in the class step, after pos1, pos2 and pos3 were all picked, so
        // the indices used below are valid whenever this branch runs.
        if (newClass != null) {
            val buffer = StringBuffer().append(getString(R.string.转入班级) + "：")
            buffer.append(String.format("%s>", oldClass!!.universityName))
            buffer.append(String.format("%s>", schools[pos1].label))
            buffer.append(String.format("%s>", major[pos2].label))
            buffer.append(cls[pos3].label)

            findViewById<TextView>(R.id.tvIn).text = buffer.toString()
            findViewById<TextView>(R.id.tvIn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSelect).txtRes(R.string.更换转入班级)

            // 0 selects the refresh icon, since the button now means changing an already chosen
            // class.
            setLeft(0)
        } else {
            findViewById<TextView>(R.id.tvIn).visibility = View.GONE
            findViewById<TextView>(R.id.tvSelect).txtRes(R.string.apply_change_class)

            setLeft(1)
        }
    }

    private fun setLeft(type: Int) {
        if (type == 1) {//add
            val drawable = resources.getDrawable(R.mipmap.change_class_add)
            // Bounds are set explicitly because setCompoundDrawables draws with the bounds it is
            // given and does not size the drawable itself.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvSelect).setCompoundDrawables(drawable, null, null, null)
        } else {//refresh
            val drawable = resources.getDrawable(R.mipmap.green_refresh)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvSelect).setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * 获取院系信息-所有学校
     */
    private fun getSchool() {
        showLoading(tag)
        // The request carries the current university id. Results are appended, not replaced, and
        // this runs once from init.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_ALL_CLASS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.addAll(GsonUtil.parseList(resp!!.data, SpinnerSchoolBean().javaClass))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", oldClass!!.universityId))
    }

    /**
     * 获取当前班级院系班级信息
     * @param arr ArrayList<SpinnerSchoolBean> 所有院系（大学及其下属院 系）
     */
    private fun getNowSchool(arr: ArrayList<SpinnerSchoolBean>) {
        //全校
        for (s in arr) {
            if (oldClass!!.universityId == s.value) {
                schools.addAll(s.children)
                break
            }
        }
    }

    /**
     * 弹出选择框
     */
    private fun showPopWindow() {
        // Resets to the college level. rbCollege.isChecked is set before its listener is attached,
        // so that check does not set type and this line must.
        type = 0
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout: View = inflater.inflate(R.layout.pop_choice_class, null)
        //初始化recyclerView
        val rvList = layout.findViewById<RecyclerView>(R.id.rvList)
        val tvCancel = layout.findViewById<TextView>(R.id.tvCancel)
        val tvL0 = layout.findViewById<TextView>(R.id.tvTitle)
        val tvTitle1 = layout.findViewById<TextView>(2131232608)
        val tvTitle2 = layout.findViewById<TextView>(2131232609)
        val tvL1 = layout.findViewById<TextView>(R.id.tvL1)
        val tvL2 = layout.findViewById<TextView>(R.id.tvL2)
        val rbCollege = layout.findViewById<RadioButton>(R.id.rbCollege)
        val rbMajor = layout.findViewById<RadioButton>(R.id.rbMajor)
        val rbClass = layout.findViewById<RadioButton>(R.id.rbClass)
        // The shared picker's Reset and Confirm belong to the patrol screens.
        layout.findViewById<View>(R.id.blBottom).visibility = View.GONE

        //初始化按钮文字
        if (pos1 >= 0) {
            rbCollege.text = schools[pos1].label
        }
        if (pos2 >= 0) {
            rbMajor.text = major[pos2].label
        }
        if (pos3 >= 0) {
            rbClass.text = cls[pos3].label
        }
        //初始化rb位置
        rbCollege.isChecked = true

        val popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw: Drawable = resources.getDrawable(R.drawable.transparent)

        rvList.layoutManager = LinearLayoutManager(this)
        // The adapter starts on schools, and the radio listeners below swap its list and layout as
        // the level changes.
        val adapter = PopSchoolsAdapter(schools, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : PopSchoolsAdapter.OnSchoolClickListener {
            override fun onItemClicked(i: Int) {
                when (type) {
                    // Choosing a college drops any major and class picked earlier and refills
                    // major from its children. type is not set here: checking rbMajor triggers its
                    // listener, which sets type to 1 and shows major.
                    0 -> {//选择院
                        pos1 = i
                        major.clear()
                        cls.clear()
                        rbMajor.txtRes(R.string.请选择专业)
                        rbClass.txtRes(R.string.请选择班级)
                        newClass = null
                        major.addAll(schools[pos1].children)
                        rbCollege.text = schools[pos1].label
                        rbMajor.isChecked = true
                    }
                    1 -> {//选择专业
                        // Picking a major refills cls from its children and clears any earlier
                        // class choice. Checking rbClass then switches the list to cls through its
                        // listener.
                        type = 2//更新type
                        pos2 = i
                        cls.clear()
                        rbClass.txtRes(R.string.请选择班级)
                        newClass = null
                        cls.addAll(major[pos2].children)
                        rbMajor.text = major[pos2].label
                        rbClass.isChecked = true
                    }
                    2 -> {//选择班级
                        // Completes the selection; dismissing the popup runs setNew through the
                        // dismiss listener.
                        pos3 = i
                        type = 3
                        rbClass.text = cls[pos3].label
                        newClass = cls[pos3]
                        popupWindow.dismiss()
                    }
                    else -> {
                    }
                }
            }
        })
        //按钮切换
        rbCollege.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // College and major lists use a single column with the default background, while
                // the class list uses a two-column grid with a boxed background.
                rvList.layoutManager = LinearLayoutManager(this)
                adapter.setBackgroundResId(-1)
                type = 0
                adapter.setSchools(schools)
            }
        }
        rbMajor.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rvList.layoutManager = LinearLayoutManager(this)
                adapter.setBackgroundResId(-1)
                type = 1
                adapter.setSchools(major)
            }
        }
        rbClass.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {//白色背景
                rvList.layoutManager = GridLayoutManager(this, 2)
                adapter.setBackgroundResId(R.drawable.round_white_gray_box_5)
                type = 2
                adapter.setSchools(cls)
            }
        }

        //取消
        tvCancel.setOnClickListener {
            popupWindow.dismiss()
        }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = true
        // Runs on every close, whether from a class pick, Cancel or an outside touch, so the tvIn
        // text and button icon always match newClass. A partial selection leaves newClass null and
        // hides tvIn.
        popupWindow.setOnDismissListener {
            setNew()
        }
        popupWindow.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    private fun showConfirm() {
        // The template receives the old class name and the new class label, producing for example
        // "C>N" after the localized prompt.
        var content = getString(R.string.请确认您的换班申请) + "：\n%s>%s"
        content = String.format(content, oldClass!!.className, newClass!!.label)
        val dlg = MessageDialog.createWithTitle(getString(R.string.提示信息), content)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                // The dialog closes for any button, and only which == 1 submits the request.
                dlg.dismiss()
                if (which == 1) {
                    apply()
                }
            }
        })
        dlg.show(supportFragmentManager, tag)
    }

    private fun apply() {
        showLoading(tag)
        // The old class id and the new class value are filled into the URL template, and the
        // request is sent with the token.
        OkHttpUtil.getInstance().requestPost(String.format(Api().APPLY_CHANGE_CLASS, oldClass!!.classId, newClass!!.value),
                tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.转班申请提交成功)
                // The new request's id is read from the data JSON; optInt gives 0 if the field is
                // missing.
                toDetail(JSONObject(resp?.data).optInt("id"))
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    private fun toDetail(i: Int) {
        val bundle = Bundle()
        bundle.putInt("id", i)
        // finish removes this screen, so going back from the detail screen does not return to the
        // form.
        startActivity(ChangeClassDetailActivity().javaClass, bundle)
        finish()
    }
}
