/*
 * Lets a user edit the solution and steps of a question's first issue entry, manage up to six
 * attached images and submit them with a progress value through a PUT request. The question
 * arrives as JSON in the "obj" extra and fills the two text fields and the image grid. On submit,
 * check fills the shared json body, and getUploadList splits the images into local files and
 * server URLs. setServicePic then keeps the original file entries that are still listed, and local
 * files go through the OSS upload path, whose results setUploadList appends before apply sends the
 * request. On success the details screen is reopened for the question id.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.ques_manage.StuQuesSimple
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BitmapUtils
import unnamed.ToastUtils

/**
 * 问题反馈
 */
class FreeBackQuesActivity : UIActivity() {

    private val tag = FreeBackQuesActivity::class.java.name
    /**
     * Set from the "obj" extra; the submit path dereferences it with !!, so it must be set before
     * check runs.
     */
    private var quesSimple: StuQuesSimple? = null
    /**
     * Holds the grid entries: local paths, server URLs and the "drawable/pic_add.png" placeholder,
     * which sits at index 0 when there are fewer than MAX entries.
     */
    private val pic = arrayListOf<String>()
    /**
     * Upper bound on pic size, placeholder included, enforced by showInView and addPic.
     */
    private val MAX = 6
    private var choiceUploadUtil: FileChoiceUploadUtil?=null
    /**
     * Replaced in setImgAdapter; addPic, the delete branch and the dialog dismiss refresh
     * whichever instance is current.
     */
    private var  adapter: ImgAdapter = ImgAdapter(pic, this)

    //文本监听
    private val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // The same watcher is attached to both fields, so editing either one re-evaluates; commit
        // is enabled only when both are non-blank after trimming.
        override fun afterTextChanged(s: Editable?) {
            findViewById<ClearEditText>(R.id.edvContent).text.toString().trim().apply {
                findViewById<ClearEditText>(R.id.edvReason).text.toString().trim().let {
                    findViewById<Button>(R.id.commit).isEnabled = this.isNotEmpty() && it.isNotEmpty()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_back_ques)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        //标题
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.quesFreeBack), this)
        findViewById<RecyclerView>(R.id.rvList).apply {
            layoutManager = GridLayoutManager(this@FreeBackQuesActivity,4)
        }

        findViewById<ClearEditText>(R.id.edvContent).addTextChangedListener(watcher)
        findViewById<ClearEditText>(R.id.edvReason).addTextChangedListener(watcher)
        findViewById<Button>(R.id.commit).setOnClickListener { check() }

        intent.extras?.let {
            if (!it.getString("obj").isNullOrEmpty()) {
                val jsonObj = it.getString("obj")
                quesSimple = GsonUtil.fromJson(jsonObj, StuQuesSimple::class.java) as StuQuesSimple
                showInView()
            }
        }
        choiceUploadUtil= FileChoiceUploadUtil(this@FreeBackQuesActivity)
    }

    private fun showInView() {
        pic.clear()
        this.quesSimple?.apply {
            // Only the first issue entry is read, so issueContentInfoDTOList must be non-empty or
            // first() throws.
            val quesIssue = issueContentInfoDTOList.first()
            findViewById<ClearEditText>(R.id.edvContent).setText(quesIssue.solveFlow)
            findViewById<ClearEditText>(R.id.edvReason).setText(quesIssue.takeSteps)
            if(quesIssue.issueFileDTOList.isEmpty()){
                pic.add( "drawable/pic_add.png")
            }else{
                quesIssue.issueFileDTOList.forEach {
                    // Only entries with fileType 2 are shown in the grid; other file entries are
                    // skipped.
                    if(it.fileType==2){
                        pic.add(it.url.toString())
                    }
                }
                // Example: four server images plus the placeholder give five entries; six images
                // leave no placeholder, so nothing more can be added.
                if(pic.size<MAX){
                    pic.add(0, "drawable/pic_add.png")
                }
            }
            setImgAdapter()
        }
    }

    private fun check() {
        findViewById<ClearEditText>(R.id.edvContent).text.toString().trim().apply {
            if (this.isEmpty()) {
                ToastUtils.showFormattedToast("请输入解决方案")
                return
            }
            findViewById<ClearEditText>(R.id.edvReason).text.toString().trim().let {
                if (it.isEmpty()) {
                    ToastUtils.showFormattedToast("请输入解决措施")
                    return
                }
                // json is a field, so a repeated submit overwrites the same keys instead of
                // starting from an empty object.
                json.put("solveFlow", this)
                json.put("takeSteps", it)
            }
        }

        // Sends 3 when rdPro1 is checked and 4 for any other choice.
        json.put("solveProgress", if (findViewById<RadioGroup>(R.id.rgPro).checkedRadioButtonId == R.id.rdPro1)3 else 4)
        // Order matters: getUploadList fills serverList, which setServicePic reads, and
        // setServicePic must put issueFileDTOList before setUploadList reads it with getJSONArray.
        val list = getUploadList()
        setServicePic()
        if(list.isNotEmpty()){
            getOss(list)
        }else{
            apply()
        }
    }

    private val json = JSONObject()

    private fun getUploadList():ArrayList<String>{
        val list = arrayListOf<String>()
        pic.forEach {
            // Paths containing "storage" or DirManager.ROOT_PATH count as local files and are
            // compressed for upload; anything else that is not the placeholder counts as an
            // existing server URL.
            if(it.contains("storage")||it.contains(DirManager.ROOT_PATH)){
                list.add(BitmapUtils().compressImageIfLarge(it))
            }else if(!it.contains("pic_add")){
                serverList.add(it)
            }
        }
        return list
    }
    private val serverList = arrayListOf<String>()
    /**
     * Copies each original file entry whose url is still in serverList, so images removed from the
     * grid drop out of the submitted list.
     */
    private fun setServicePic(){
        val array = JSONArray()
        quesSimple!!.issueContentInfoDTOList.first().issueFileDTOList.forEach {
            if(serverList.contains(it.url)) {
                array.put(JSONObject(GsonUtil.toJson(it)))
            }
        }
        json.put("issueFileDTOList",array)
    }

    /**
     * 获取oss
     */
    private fun getOss(urls:ArrayList<String>) {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Only a non-null data body is passed on to upload; the loading indicator stays up
                // until upload or apply dismisses it.
                resp?.data?.let { upload(it,urls) }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun upload(js: String,urls:ArrayList<String>) {
        val jso = JSONObject(js)
        var fileSet = ""
        // Example: ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg".
        urls.forEach {fileSet += if(fileSet.isEmpty()) it else "," + it }
        // The joined paths are added to the OSS response object, and the whole object goes to
        // AsyncOSSUtil as one JSON string.
        jso.put("path", fileSet)
        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                val list = GsonUtil.parseList(result, ResFile().javaClass)
                setUploadList(list)
            }

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败，请稍后再试")
                dismissLoading()
            }

            override fun OnProgress(current: Long, total: Long) {

            }
        }).execute(jso.toString())
    }

    private fun setUploadList(list:ArrayList<ResFile>){
        // Uploaded files are appended after the kept server entries and tagged fileType 1, unlike
        // the fileType 2 entries that showInView displays.
        val array = json.getJSONArray("issueFileDTOList")
        list.forEach {
            array.put(JSONObject().apply {
                put("url", it.fileUrl)
                put("name", it.fileName)
                put("fileType", 1)
            })
        }
        json.put("issueFileDTOList",array)
        apply()
    }
    /**
     * 应用
     */
    private fun apply() {
        showLoading(tag)
        // The first issue entry's id is appended to the endpoint, and the shared json is sent as
        // the PUT body.
        OkHttpUtil.getInstance().putJson(Api().T_FREE_BACK+quesSimple!!.issueContentInfoDTOList.first().id, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("问题反馈成功")
                toList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast( e)
            }
        }, getToken(), json.toString())
    }

    private fun toList() {
        // Schedules this screen to finish after 500 ms, calls removeObj with the details screen's
        // class name, then starts that screen with the question id as "hisId".
        finishAtTime(500)
        MyApplication.getInstance()?.removeObj(TQuesDetailsActivity::class.java.name)
        val bundle = Bundle()
         bundle.putInt("hisId", quesSimple!!.id)
         startActivity(TQuesDetailsActivity().javaClass,bundle)
    }

    private fun setImgAdapter(){
        adapter=ImgAdapter(pic, this)
        findViewById<RecyclerView>(R.id.rvList).adapter=adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                // Clicks are routed by the entry text: the placeholder opens the picker, or asks
                // for permission first; an entry containing "del" removes item pos; any other
                // entry opens the viewer.
                if(data.contains("pic_add")){
                    if(hasPermission()) {
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showAddDialog()
                    }else {
                        requestPermission()
                    }
                }else if(data.contains("del")){
                    if(pic.size>pos){
                        pic.removeAt(pos)
                    }
                    // After a removal the list is below MAX, so the placeholder is restored at the
                    // front if it is missing. Example: deleting one of six images leaves five
                    // images plus the placeholder.
                    if(pic.size>0){
                        pic[0].let {
                            if(!it.contains("pic_add")){
                                pic.add(0, "drawable/pic_add.png")
                            }
                        }
                    }
                    adapter.notifyDataSetChanged()
                }else{
                    showImgDialog(pic,pos)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==RESULT_OK){
            choiceUploadUtil?.let {
                when(requestCode){
                    // Request code 272 takes the single path held by choiceUploadUtil; codes 273
                    // and 274 read a "data" string list from the result extras.
                    272->addPic(it.path)
                    273->data?.extras?.let {
                        val list = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        addPic(list)
                    }
                    274->data?.extras?.let {
                        val list = it.getStringArrayList("data")
                        val isAll = it.getBoolean("isAll", false)
                        addPic(list)
                    }
                    else->showImgDialog(pic,0)
                }
            }
        }
    }

    private fun addPic(str:String){
        addPic(arrayListOf(str))
    }

    private fun addPic(arr: List<String>?) {
        arr?.let {
            pic.addAll(arr)
        }
        // Trimming from the front drops the placeholder first and then the oldest images. Example:
        // [add,a,b,c,d,e] plus [x,y] makes eight entries; two removals leave [b,c,d,e,x,y], which
        // is full, so no placeholder is added back.
        while (pic.size>MAX){
            pic.removeAt(0)
        }
        // If the placeholder is still first, the list is already under MAX and only a refresh is
        // needed.
        if(pic.isNotEmpty()){
            pic[0].let {
                if(it.contains("pic_add")){
                    adapter.notifyDataSetChanged()
                    return
                }
            }
        }
        if(pic.size<MAX){
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }


    private fun showImgDialog(pic: ArrayList<String>,pos:Int){
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        // The dialog receives the same pic list, and the grid is refreshed when it closes.
        dialog.setOnDismiss { adapter.notifyDataSetChanged() }
        dialog.show(supportFragmentManager, tag)
    }
}
