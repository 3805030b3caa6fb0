/*
 * Shows a task screen where the user picks one of several schools passed in as JSON and sees three
 * pager pages: a task list and two record pages. The school list comes from the launching intent,
 * and `selectPos` points into it; every fragment update reads the selected school. Choosing a
 * school that still needs signing clears the pages and prompts the user, launching
 * `TaskAgreementActivity` for a result. `onActivityResult` then marks the returned school ids as
 * signed and refreshes the fragments. Search text is pushed to all three fragments as it changes.
 */
package com.norroza.online.edu.view.activity.video_task

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.common.adapter.FragmentViewPagerAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.video_task.VideoTaskListFragment
import com.norroza.online.edu.view.fragment.video_task.VideoTaskRecordFragment
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_task_status.*
import unnamed.AppConfig
import unnamed.TextUnderliner

class TaskStatusActivity : UIActivity() {

    private val TAG=javaClass.name
    /**
     * Index into `universitys`. It must stay within bounds because `notifyFrg`, the popups and the
     * list callback all index with it.
     */
    private var selectPos=0 // 当前选中学校的位置
    /**
     * Insertion order sets the pager positions: 0 is the list, 1 is `recordFragment` and 2 is
     * `recordFragment2`, matching the `rgTag` handling.
     */
    private val fragments=ArrayList<Fragment>()
    private val listFragment=VideoTaskListFragment() // list层fragment
    private val recordFragment=VideoTaskRecordFragment() // record层fragment
    private val recordFragment2=VideoTaskRecordFragment() // record层fragment
    /**
     * Filled only from the "school" extra. `init` indexes it at `selectPos`, which assumes at
     * least one entry.
     */
    private val universitys=ArrayList<VtUniversitySignUpSate>()

    private var  type=0 // 任务类型 0 校园  其他 电商
    /**
     * Request codes that tell commitment-letter signing (`REQ1`) apart from agreement signing
     * (`REQ2`) in `onActivityResult`.
     */
    private val REQ1=4112
    private val REQ2=4128

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_status)
        init()

    }

    private fun init() {

        tvSchool.setOnClickListener { showSchoolWindow() }
        // Each text change goes to all three fragments, so every page filters with the same query.
        edtSearch.afterTextChanged {// 搜索
            listFragment.setSearch(it)
            recordFragment.setSearch(it)
            recordFragment2.setSearch(it)

        }
        // Radio buttons map to pager pages; any id other than `rbTask0` or `rbTask1` selects page
        // 2.
        rgTag.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rbTask0-> vpPager.currentItem=0
                R.id.rbTask1-> vpPager.currentItem=1
                else-> vpPager.currentItem=2
            }
        }
        // Without extras nothing below runs: no fragments are attached to the pager and no school
        // is shown.
        val  extras=intent.extras
        extras?.let {
            // `type` 0 picks the campus title and a two-entry More menu; any other value picks the
            // other title and adds a third menu entry.
            type=it.getInt("type",0)
            cvTitle.setTitleWithBack(if (it.getInt("type",0)==0) getString(R.string.校园宣传任务) else getString(R.string.电商营销任务),this)
            cvTitle.rightTxtView.apply {
                text=getString(R.string.More)
                TextUnderliner().underlineText(cvTitle.rightTxtView)
                setTextColor(Color.parseColor(AppConfig.colorGreen))
            }
            cvTitle.rightTxtView.setOnClickListener {
                showMore()
            }

            // Entries must be added before `getPos` and `notifyFrg`, since both read this list.
            universitys.addAll(GsonUtil.parseList(it.getString("school"), VtUniversitySignUpSate::class.java))
            // Fragments must be attached to the pager before `notifyFrg` pushes data to them.
            initFragment()
            // Starts on the first school with a signed commitment letter, falling back to 0.
            selectPos=getPos()
            tvSchool.text=universitys[selectPos].universityName
            // With one school there is nothing to pick, so the label is hidden.
            tvSchool.visibility= if (universitys.size<=1) View.GONE else View.VISIBLE

            notifyFrg()
        }


    }
    /**
     * Returns the index of the first school whose commitment letter is signed, else 0. For
     * example, states [false, true, true] give 1.
     */
    private fun getPos():Int{
        universitys.forEach {
            if (it.signCommitmentLetterState) return universitys.indexOf(it)
        }
        return 0
    }

    private fun initFragment(){
        // When its callback fires, the list page asks for agreement signing (`agreeType` 1) for
        // the currently selected school.
        listFragment.setItemClick(object :VideoTaskListFragment.SignAgreementCallback{
            override fun onClick() {
                showComment(universitys[selectPos],1)
            }
        })
        fragments.add(listFragment)
        fragments.add(recordFragment)
        fragments.add(recordFragment2)
        vpPager.adapter= FragmentViewPagerAdapter(supportFragmentManager, fragments)
    }

    private fun  notifyFrg(){
        // The list page gets the whole school object, while the record pages get only its id, with
        // page indices 0, 1 and 2.
        listFragment.setType(type,0,universitys[selectPos]) // 设置类型

        recordFragment.setType(type,1,universitys[selectPos].universityId)
        recordFragment2.setType(type,2,universitys[selectPos].universityId)
    }

    /**
     * Empties all pages; used while the selected school still needs signing.
     */
    private fun clearFrg(){
        listFragment.clear()
        recordFragment.clear()
        recordFragment2.clear()
    }

    /**
     * Builds a full-screen dropdown under the title listing school names. Each row's tag holds its
     * position so the click handler can set `selectPos`.
     */
    private fun showSchoolWindow(){
        val strings=ArrayList<String>()
        universitys.forEach {
            strings.add(it.universityName)
        }
        val view=layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop=PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        val dra=resources.getDrawable(R.drawable.transparent)
        val layout=view.findViewById<LinearLayout>(R.id.pop_ll)
        val tv=view.findViewById<TextView>(R.id.pop_tv)
        val et=view.findViewById<TextView>(R.id.pop_et)
        strings.forEach {
            val textView=layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            textView.text=it
            // Highlights the row of the currently selected school.
            textView.isSelected=selectPos==strings.indexOf(it)
            textView.tag=strings.indexOf(it)
            textView.setOnClickListener {

                pop.dismiss()
                selectPos=textView.tag as Int
                tvSchool.text=universitys[selectPos].universityName
                // A school with a signed letter refreshes at once; otherwise the pages are emptied
                // and `checkData` decides what to ask for.
                if (universitys[selectPos].signCommitmentLetterState){ // 已经签了承诺书
                    notifyFrg()
                }else{
                    clearFrg()
                    checkData(universitys[selectPos])// 检测签订状态
                }
            }
            layout.addView(textView)
        }

        tv.text=getString(R.string.选择学校)

        et.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dra)
        pop.isOutsideTouchable=false
        pop.isFocusable=true
        pop.isOutsideTouchable=true
        pop.showAsDropDown(cvTitle)
    }

    /**
     * Entries are 0 sign-up record, 1 commitment letters, and 2 agreements (only when `type` is
     * non-zero). The click handler branches on the entry's position.
     */
    private fun showMore(){
        val list=if (type==0) arrayListOf(getString(R.string.报名记录),getString(R.string.查看承诺书))else
            arrayListOf(getString(R.string.报名记录),getString(R.string.查看承诺书),getString(R.string.查看协议))
        val view=layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop=PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        val dra=resources.getDrawable(R.drawable.transparent)
        val layout=view.findViewById<LinearLayout>(R.id.pop_ll)
        val tv=view.findViewById<TextView>(R.id.pop_tv)
        val et=view.findViewById<TextView>(R.id.pop_et)

        list.forEach { name ->

            val textView=layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            textView.text=name
            textView.tag=list.indexOf(name)
            textView.setOnClickListener {
                when(list.indexOf(name)){
                    0->{// 查看报名记录
                        val bundle=Bundle()
                        // Passes the selected school's sign-up id along with the task type.
                        bundle.putInt("dataId",universitys[selectPos].signUpId)
                        bundle.putInt("type",type)
                        startActivity(TaskRegisterActivity::class.java,bundle)


                    }
                    1->{ // 查看承诺书
                        val bundle=Bundle()
                        bundle.putBoolean("record",true)
                        // In these extras, "type" 0 means commitment letter and 1 means agreement,
                        // while "taskType" carries this screen's `type`. Only schools with a
                        // signed letter are sent.
                        bundle.putInt("type",0)
                        bundle.putInt("taskType",type)
                        bundle.putString("university",GsonUtil.toJsonList(universitys.filter { university -> university.signCommitmentLetterState  }))
                        startActivity(TaskAgreementActivity::class.java, bundle)
                    }
                    2->{ // 查看协议
                        val bundle=Bundle()
                        bundle.putInt("type",1)
                        bundle.putInt("taskType",type)
                        bundle.putBoolean("record",true)
                        // Only schools with a signed agreement are sent.
                        bundle.putString("university",GsonUtil.toJsonList(universitys.filter { university -> university.signAgreementState  }))
                        startActivity(TaskAgreementActivity::class.java, bundle)
                    }
                }
                pop.dismiss()
            }
            layout.addView(textView)
        }

        tv.text=getString(R.string.More)

        et.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dra)
        pop.isOutsideTouchable=false
        pop.isFocusable=true
        pop.isOutsideTouchable=true
        pop.showAsDropDown(cvTitle)

    }

    /**
     * For campus tasks (`type` 0), a signed letter is enough; other types also need a signed
     * agreement. Without a letter the user is asked for the letter first, so agreement prompts
     * come only after it.
     */
    private fun checkData(university: VtUniversitySignUpSate){
        if (university.signCommitmentLetterState){ // 已经签了承诺书
            if(type==0) notifyFrg()
            else if (university.signAgreementState) notifyFrg()
            else showComment(university,1)

        }else{ // 没签承诺书
            showComment(university,0)
        }
    }

    /**
     * `agreeType` 0 prompts for the commitment letter and 1 for the agreement; button index 1 is
     * the confirm button.
     */
    private fun showComment(university: VtUniversitySignUpSate,agreeType:Int){
      val dia=MessageDialog.createWithButtons("#提示#","你还未签订${if (agreeType==0) "承诺书" else "协议"}，" +
              "请先签订${if (agreeType==0) "承诺书" else "协议"}！",
          "取消",
          "#去签订#",
          true)
        dia.setOnMessageDialogListener(MessageDialog.ButtonClickListener{
            view, i ->
            if (i==1){// 去签订
                val bundle=Bundle()
                bundle.putInt("type",agreeType) // 不等于0就是协议
                bundle.putInt("taskType",type)
                // Agreement signing sends only this school. Letter signing sends every school
                // still lacking a letter, so one trip can sign several.
                bundle.putString("university",if (agreeType==1) GsonUtil.toJsonList(arrayListOf(university)) else GsonUtil.toJsonList(universitys.filter { t -> !t.signCommitmentLetterState }))
                // The request code records which document is being signed, so `onActivityResult`
                // updates the matching flag.
                startActivityForResult(TaskAgreementActivity::class.java,bundle,if (agreeType==0) REQ1 else REQ2)

            }else{
                // Cancelling a letter prompt leaves the pages empty; cancelling an agreement
                // prompt changes nothing.
                if (agreeType==0) clearFrg()
            }


        })
        dia.show(supportFragmentManager,javaClass.name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with `RESULT_OK` change any state.
        if(resultCode== Activity.RESULT_OK){
            if (requestCode==REQ2&&data!=null){
                data.extras?.apply {
                    // Every school whose id appears in the returned "universityId" list is marked
                    // as having signed the agreement. The pages then reload for the selected
                    // school.
                    universitys.forEach { univer ->
                        if (getIntegerArrayList("universityId")!!.contains(univer.universityId)) univer.signAgreementState=true
                    }
                    notifyFrg()
                }
            }
            if (requestCode==REQ1&&data!=null){
                data.extras?.apply {
                    // Same as the agreement case, but sets the commitment-letter flag for each
                    // returned id.
                    universitys.forEach { univer ->
                        if (getIntegerArrayList("universityId")!!.contains(univer.universityId)) univer.signCommitmentLetterState=true
                    }
                    notifyFrg()
                }
            }
            // Results with this request code reset the search text on the list page and the first
            // record page, then forward the result to both.
            if (requestCode==4144){
                listFragment.apply {
                    setSearch("")
                    recordFragment.setSearch("")
                }
                listFragment. onActivityResult(requestCode,resultCode,data)
                recordFragment. onActivityResult(requestCode,resultCode,data)
            }
        }
    }


}
