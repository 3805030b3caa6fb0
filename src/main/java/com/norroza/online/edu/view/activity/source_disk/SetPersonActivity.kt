/*
 * Lets the user pick people from a tree of three role groups and hands the picked list back to the
 * caller. roles holds the three root groups, and each one is filled from its own GET request into
 * its sub list. positionTop is a breadcrumb stack whose entries record the row position tapped at
 * each level, and getLevelList walks roles with those positions to rebuild the current list.
 * Checked people gather in selectedIds, which Save writes to TempDataModel before finishing with a
 * result. Typing in the search box resets the selection and breadcrumbs, then re-fetches all three
 * groups filtered by name.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson
import com.norroza.online.edu.common.adapter.source_disk.RoleTopAdapter
import com.norroza.online.edu.common.adapter.source_disk.UniversityPersonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TempDataModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.ToastUtils

/**
 *@描述 人员选择器
 */
class SetPersonActivity: UIActivity() {
    /**
     * Used as the request tag for every call sent through OkHttpUtil.
     */
    private val TAG=javaClass.name
    /**
     * Sent as fileDirectoryId on every fetch; stays -1 if the extras omit fId.
     */
    private var fId=-1//资源ID
    
    /**
     * People checked so far, in check order; addOrRemoveSelected keeps it free of duplicates by
     * equality.
     */
    private val selectedIds= arrayListOf<UniversityPerson>()
    /**
     * Breadcrumb stack. Entry 0 is the root pushed by addRole, and entry k's id is the row
     * position tapped at level k-1, so getLevelList can index back into roles.
     */
    private val positionTop=arrayListOf<UniversityPerson>()
    /**
     * Root groups at fixed indexes 0 (type -1), 1 (type -2) and 2 (type -3); each fetch method
     * writes into one of these indexes.
     */
    private val roles= arrayListOf<UniversityPerson>()
    /**
     * Current search text; empty means browse mode.
     */
    private var name=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_person)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.pleaseChoice),this)
        findViewById<RecyclerView>(R.id.rvTop).layoutManager= LayoutManager().createHorizontalLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager= LinearLayoutManager(this)
        // The result carries only the count; the people themselves travel through TempDataModel.
        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            TempDataModel.get().diskUserList=selectedIds
            setResultOk(Bundle().apply { putInt("ids",selectedIds.size) })
        }
        findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            name=it
            // Drops cached children so results from an earlier query are not shown; empty subs
            // also make the root rows fetch again on tap.
            roles[0].sub.clear()
            roles[1].sub.clear()
            roles[2].sub.clear()
            // Type 0 falls to the else branch and clears the whole selection.
            addOrRemoveSelected(0,UniversityPerson())
            // Trims the breadcrumbs back to the root and redraws the root list.
            changeLevel(0)
            // With an empty query nothing is fetched here; each group loads again when its row is
            // tapped.
            if (name.isNotEmpty()){
                getAdmin()
                getInstructor()
                getTeacher()
            }
        }
        // Without extras no roles are created and the root list is never shown.
        intent.extras?.let {
            fId=it.getInt("fId",-1)
            addRole()
            setBaseListAdapter()
        }
        findViewById<ClearEditText>(R.id.edtSearch).visibility=View.VISIBLE
    }


    /*角色*/
    private fun addRole(){
        val u=UniversityPerson().apply { type=-1;name=getString(R.string.任课教师) }
        roles.add(u)
        val u2=UniversityPerson().apply { type=-2;name=getString(R.string.instructor) }
        roles.add(u2)
        val u3=UniversityPerson().apply { type=-3;name=getString(R.string.行政人员) }
        roles.add(u3)
        // Pushes the root crumb with id 0 and type -1, so positionTop starts at size 1 and Save
        // starts hidden.
        addPosition(0,-1)
    }

    private fun setTopAdapter(){
        val adapter=RoleTopAdapter(positionTop)
        findViewById<RecyclerView>(R.id.rvTop).adapter=adapter
        // Tapping the last crumb is ignored since that level is already shown.
        adapter.setOnItemClickListener(object :RoleTopAdapter.RoleTopItemListener{ override fun onItemClicked(pos: Int, data: UniversityPerson) { if (pos!=positionTop.size-1) changeLevel(pos) } })
    }

    /**
     * Pops crumbs until level is the last index, e.g. size 4 with level 1 leaves size 2 (root plus
     * one group), then redraws the crumbs and the list for that depth.
     */
    private fun changeLevel(level:Int){
        while (level<positionTop.size-1){
            positionTop.removeAt(positionTop.size-1)
        }
        setTopAdapter()
        getLevelList()
    }
    private fun getLevelList(){
        // Size is depth plus one, and each id is the row tapped at the level before it; e.g.
        // crumbs [root, id 0, id 3] give roles[0].sub[3].sub. Sizes above 5 leave the list
        // unchanged.
        when(positionTop.size){
            1->{ setBaseListAdapter() }
            2->{
                val admins=roles[positionTop[1].id].sub
                setAdminAdapter(admins)
            }
            3->{
                val teachers=roles[positionTop[1].id].sub[positionTop[2].id].sub
                setAdminAdapter(teachers)
            }
            4->{
                val instructor=roles[positionTop[1].id].sub[positionTop[2].id].sub[positionTop[3].id].sub
                setAdminAdapter(instructor)
            }
            5->{
                val pers=roles[positionTop[1].id].sub[positionTop[2].id].sub[positionTop[3].id].sub[positionTop[4].id].sub
                setAdminAdapter(pers)
            }
        }
    }
    private fun addPosition(pos:Int,type:Int){
        // id holds the tapped position, not a person id; getLevelList depends on that.
        val u=UniversityPerson().apply { this.type=type;id=pos }
        positionTop.add(u)
        // Save is visible only when the newest level holds type 4 entries.
        findViewById<TextView>(R.id.tvSave).visibility=if (type==4) View.VISIBLE else View.GONE
        setTopAdapter()
    }


    /*基础列表*/
    private fun setBaseListAdapter(){
        val adapter=UniversityPersonAdapter(roles,this)
        adapter.setSearchName(name)
        adapter.setOnItemClickListener(object :UniversityPersonAdapter.ItemActionListener{
            override fun onItemChecked(data: UniversityPerson) {

            }
            override fun onItemClicked(pos: Int, data: UniversityPerson) {
                // Row position picks the group: 0 calls getTeacher, 1 getInstructor, 2 getAdmin.
                // An empty group triggers its fetch, whose callback pushes the crumb and shows the
                // list; otherwise the cached children open at once.
                when(pos){
                    0->{
                        if (data.sub.isNullOrEmpty()) getTeacher() else{ addPosition(pos,data.sub.first().type);setAdminAdapter(data.sub) }
                    }
                    1->{
                        if (data.sub.isNullOrEmpty())getInstructor() else{ addPosition(pos,data.sub.first().type);setTeacherAdapter(data.sub) }
                    }
                    2->{
                        if (data.sub.isNullOrEmpty())getAdmin() else{ addPosition(pos,data.sub.first().type);setInstructorAdapter(data.sub) }
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter=adapter
    }
    private fun setAdminAdapter(lst:ArrayList<UniversityPerson>){
        val adapter=UniversityPersonAdapter(lst,this)
        adapter.setOnItemClickListener(object : UniversityPersonAdapter.ItemActionListener{
            override fun onItemClicked(pos: Int, data: UniversityPerson) {
                // Rows without children do nothing on tap; they are chosen only by checking.
                if (!data.sub.isNullOrEmpty()){
                    setAdminAdapter(data.sub)
                    addPosition(pos,data.sub.first().type)
                }
            }
            override fun onItemChecked(data: UniversityPerson) {
                // Maps the row's isSelected flag to add (1) or remove (-1).
                addOrRemoveSelected(if(data.isSelected) 1 else -1,data)
            }
        })
        findViewById<RecyclerView>(R.id.rvList).adapter=adapter
    }
    /**
     * Delegates to setAdminAdapter, so every level shares the same list and click handling.
     */
    private  fun setTeacherAdapter(lst:ArrayList<UniversityPerson>){
        setAdminAdapter(lst)
    }
    private  fun setInstructorAdapter(lst:ArrayList<UniversityPerson>){setAdminAdapter(lst)}
    /**
     * Type below 0 removes u, 1 adds it once, any other value clears all; Save is enabled only
     * while something is selected.
     */
    private  fun addOrRemoveSelected(type:Int,u: UniversityPerson){
        when{
            type<0->{ selectedIds.remove(u) }
            type==1->{ if (!selectedIds.contains(u)) selectedIds.add(u) }
            else->{ selectedIds.clear() }
        }
        findViewById<TextView>(R.id.tvSave).isEnabled=selectedIds.isNotEmpty()
    }

    private fun getAdmin(){
        // Filters by directory, user type and the current search name.
        val lst= arrayListOf<Param>()
        lst.add( Param("fileDirectoryId",fId))
        lst.add( Param("type","user"))
        lst.add( Param("name",name))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_UNIVERSITY_ADMINS,TAG, object :NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Replaces the cached children of roles[2] with the response.
                roles[2].sub.clear()
                roles[2].sub.addAll(GsonUtil.parseList(resp?.data,UniversityPerson::class.java))
                // In browse mode it pushes a crumb only when the list has entries and opens the
                // list; during a search it rebuilds the root list with the search name instead.
                if (name.isEmpty()){
                    if (roles[2].sub.isNotEmpty())
                        addPosition(2,roles[2].sub.first().type)
                    setAdminAdapter(roles[2].sub)
                }else setBaseListAdapter()
            }

            // Failures only show a toast; the cached list keeps whatever it held before.
            override fun OnFailed(e: String?, code: Int) { ToastUtils.showFormattedToast(e) }
        }, getToken(), lst)
    }
    /**
     * Same flow as getAdmin, but writes into roles[0] and pushes a crumb with position 0.
     */
    private fun getTeacher(){
        val lst= arrayListOf<Param>()
        lst.add( Param("fileDirectoryId",fId))
        lst.add( Param("type","user"))
        lst.add( Param("name",name))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_UNIVERSITY_TEACHERS,TAG, object :NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                roles[0].sub.clear()
                roles[0].sub.addAll(GsonUtil.parseList(resp?.data,UniversityPerson::class.java))
                if (name.isEmpty()){
                    if (roles[0].sub.isNotEmpty())
                        addPosition(0,roles[0].sub.first().type)
                    setAdminAdapter(roles[0].sub)
                }else setBaseListAdapter()
            }

            override fun OnFailed(e: String?, code: Int) { ToastUtils.showFormattedToast(e) }
        }, getToken(), lst)
    }
    /**
     * Same flow as getAdmin, but writes into roles[1] and pushes a crumb with position 1.
     */
    private fun getInstructor(){
        val lst= arrayListOf<Param>()
        lst.add( Param("fileDirectoryId",fId))
        lst.add( Param("type","user"))
        lst.add( Param("name",name))
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_UNIVERSITY_INSTRUCTORS,TAG, object :NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                roles[1].sub.clear()
                roles[1].sub.addAll(GsonUtil.parseList(resp?.data,UniversityPerson::class.java))
                if (name.isEmpty()){
                    if (roles[1].sub.isNotEmpty())
                        addPosition(1,roles[1].sub.first().type)
                    setAdminAdapter(roles[1].sub)
                }else setBaseListAdapter()
            }

            override fun OnFailed(e: String?, code: Int) { ToastUtils.showFormattedToast(e) }
        }, getToken(), lst)
    }
}
