/*
 * Shows the details of one notice that arrives as JSON in the "obj" extra and is kept in obj. A
 * notice of type 4 is fetched again by id from the server; the response is normalized and parsed,
 * and its attachments are split into image lists and file lists. Other types are drawn straight
 * from the passed data. For type 4, reSort must run before showInView, because the file-click
 * handler looks files up in the split lists.
 */
package com.norroza.online.edu.view.activity.news

import android.os.Bundle

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.ExpelBean
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.SysNoticeView

import kotlinx.android.synthetic.main.activity_sys_notice_details.*

import unnamed.AppConfig
import unnamed.ToastUtils

/**
 * 校纪校规 详情
 */
class SysNoticeDetailsActivity:UIActivity() {
    /**
     * One key serves as the loading tag, the network request tag and the image dialog's fragment
     * tag.
     */
    private val tag = this.javaClass.name
    /**
     * Starts as the object parsed from the intent; for type 4 it is replaced by the server's
     * version.
     */
    private var obj: ExpelBean?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_notice_details)
        init()
    }

    private fun init() {
        // This generic title stays only until showInView sets a title for the notice's type.
        cvTitle.setTitleWithBack(resources.getString(R.string.disciplineDetails), this)
        val bundle = intent.extras
        // Without extras nothing is parsed or drawn, so only the generic title shows.
        bundle?.let{
            obj = GsonUtil.fromJson(it.getString("obj"), ExpelBean().javaClass) as ExpelBean
            // Type 4 waits for getInfo to fill the view; every other type renders at once.
            if (obj?.type == 4){
                getInfo(obj!!.id)
            }else{
                showInView()
            }
        }
    }

    private fun showInView() {
        obj?.let {
            // Types 3 and 4 share one title string, and any other value, including 0 or a negative
            // one, falls to the else branch.
            when(it.type){
                1 ->{cvTitle.setTitle(getString(R.string.开除详情))}
                2 ->{cvTitle.setTitle(getString(R.string.违纪详情))}
                3 ->{cvTitle.setTitle(getString(R.string.通报详情))}
                4 ->{cvTitle.setTitle(getString(R.string.通报详情))}
                else ->{cvTitle.setTitle(getString(R.string.重修详情))}
            }
            cvNotice.initSchool(it)
            cvNotice.setOnFileClick(object : SysNoticeView.OnFileClickListener{
                override fun onFileClick(uri: String?) {
                    // Type 4 resolves clicks through the lists that reSort produced; other types
                    // use the accessory map.
                    if (it.type == 4){
                        val bundle = Bundle()
                        bundle.putString("name", uri)
                        val fu = FileUtil()
                        if (fu.isImage(uri!!)){
                            // Images on either configured storage host open in the web viewer; any
                            // other image opens the in-app viewer at its position in imgUrl.
                            if (uri.toString().contains(AppConfig.OSS_PRIVATE) || uri.toString().contains(AppConfig.OSS_CLOUD)){
                                    bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, uri))
                                    startActivity(WebActivity().javaClass, bundle)
                            }else{
                                    showImgDialog(it.imgUrl,it.imgUrl.indexOf(uri))
                            }
                        }else{
                                // Here uri is a display name, and the URL is read from fileUrl at
                                // the same index. For example, fileName ["a.doc","b.pdf"] with
                                // fileUrl ["u1","u2"] and uri "b.pdf" gives index 1, so "u2" is
                                // used.
                                bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, it.fileUrl[it.fileName.indexOf(uri)]))
                                startActivity(WebActivity().javaClass, bundle)
                        }
                    }else{
                        toActivity(it.accessory, uri!!)
                    }
                }
            })
        }
    }

    fun toActivity(fileMap: HashMap<String, String>, key: String) {
        val bundle = Bundle()
        bundle.putString("name", key)
        for (fileKey in fileMap.keys) {
            if (fileMap[fileKey].toString().contains(key)) {
                bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, fileKey))
                break
            }
        }
        startActivity(WebActivity().javaClass, bundle)
    }

    private fun getInfo(id: Int) {
        // Both callbacks dismiss this loading indicator.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEACH_NOTICE_DETAILS, tag,
            object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // The arrays arrive as quoted strings. For example, "fileUrl":"[\"a.png\"]"
                    // becomes "fileUrl":["a.png"], which Gson reads as a list. Every backslash in
                    // those array strings is removed.
                    val data = resp?.data?.replace(Regex("\"\\[((?:[^\"\\\\]|\\\\.)*)\\]\"")) { m -> "[" + m.groupValues[1].replace("\\", "") + "]" }
                    obj = GsonUtil.fromJson(data, ExpelBean().javaClass) as ExpelBean
                    // Forcing type 4 makes reSort and showInView take their type-4 branches
                    // whatever type the server sent.
                    obj?.type = 4
                    // Must come before showInView, because the click handler depends on the
                    // separated lists.
                    reSort()
                    showInView()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure obj keeps the intent's data and the view stays empty apart from
                    // the title.
                    ToastUtils.showFormattedToast(e,)
                    dismissLoading()
                }

            }, getToken(), Param("id", id)
        )
    }

    /**
     * Splits fileUrl and fileName into images (imgUrl/imgName) and non-images (fileUrl/fileName),
     * keeping order and keeping names paired by index. For example, [a.png, b.pdf, c.jpg] gives
     * imgUrl [a.png, c.jpg] and fileUrl [b.pdf]. A repeated URL takes the name of its first
     * occurrence, because the lookup uses indexOf.
     */
    private fun reSort() {
        obj?.let {
            // The image lists are rebuilt from scratch, so they are cleared first.
            it.imgUrl.clear()
            it.imgName.clear()
            val fileUrl = mutableListOf<String>()
            val fileName = mutableListOf<String>()
            if (it.type == 4){
                it.fileUrl.forEach {url ->
                    val fu = FileUtil()
                    if (!fu.isImage(url)) {
                        fileUrl.add(url)
                        fileName.add(it.fileName[it.fileUrl.indexOf(url)])
                    }
                }
                it.fileUrl.forEach {url ->
                    val fu = FileUtil()
                    if (fu.isImage(url)) {
                        it.imgUrl.add(url)
                        it.imgName.add(it.fileName[it.fileUrl.indexOf(url)])
                    }
                }
                // The originals are replaced only after both passes, because both passes read
                // names by index in the unchanged lists.
                it.fileUrl.clear()
                it.fileName.clear()
                it.fileUrl.addAll(fileUrl)
                it.fileName.addAll(fileName)
            }

        }
    }
    /**
     * Opens the image viewer on pic, starting at index.
     */
    fun showImgDialog(pic: ArrayList<String>, index: Int) {
        val imgShowDialog = ImgShowDialog.createWithListAndPosition(pic, index)
        imgShowDialog.show(supportFragmentManager, tag)
    }
}
