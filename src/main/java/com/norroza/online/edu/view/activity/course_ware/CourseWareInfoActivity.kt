/*
 * Lists the resources inside one cloud-drive courseware item, filtered by a row of type tabs.
 * Tapping a resource opens it in a player, a web page or a test screen, chosen by its type.
 * onCreate builds the tabs first. It then reads radioId and the title from the extras and fetches
 * the list. Each tab click stores the tab id in type and fetches again. getList sends pageNum,
 * pageSize, radioId and type. A successful reply refills the record list, which the adapter
 * shares, and then calls setAdapter.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.course_ware.CloudRadio
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.course_ware.CloudResourceAdapter
import com.norroza.online.edu.common.adapter.sign.SignDetailTabAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.PlayActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.widget.ImgShowDialog

import kotlinx.android.synthetic.main.activity_course_ware_info.*

import unnamed.AppConfig
import unnamed.ToastUtils

/**
 * 云盘课件详情
 */
class CourseWareInfoActivity : UIActivity() {

    /**
     * Type filter sent with each request; it holds the id of the selected tab, one of the ids set
     * in initTab.
     */
    private var type = 0 //选中的文件类型 0为所有

    private val TAG = this::class.java.name
    private val tab = ArrayList<DataDir>()          //标签
    private val pageSize = 10      //分页加载数据条数
    private var pageNum = 1       //当前页
    /**
     * Stays -1 until the extras are read; Bundle.getInt gives 0 if the extras have no "radioId".
     */
    private var radioId = -1       //资源id

    /**
     * Backing list shared by reference with every CloudResourceAdapter made here, so clearing or
     * filling it changes what the list shows.
     */
    private val record = ArrayList<CloudRadio.TcourseWareResourceRelationsBean>()
    private var adapter = CloudResourceAdapter(record, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_ware_info)

        init()
    }

    private fun init() {
        initTab()
        // Without extras, no title is set and no request is made, so the list stays empty.
        intent?.extras?.let {
            radioId = it.getInt("radioId")
            cvTitle.setTitleWithBack(it.getString("name", ""), this)
            getList()
        }

        rvList.layoutManager = LinearLayoutManager(this)
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
    }

    /**
     * 设置标签的列表
     */
    private fun setTabAdapter() {

        val tabAdapter = SignDetailTabAdapter(tab)
        tabAdapter.setCheckedTxtSize(1.2f)
        tabAdapter.setOnItemClickListener(object : SignDetailTabAdapter.ItemClickListener {
            override fun onItemClicked(pos: Int, data: DataDir) {
                // Selection is updated on the shared DataDir objects before the redraw, so the
                // tapped tab is highlighted and the previous one is cleared.
                selectOne(data)
                tabAdapter.notifyDataSetChanged()
                // Both branches give data.id, so the "All" tab sends type 0 and, for example, the
                // audio tab sends type 2.
                this@CourseWareInfoActivity.type = if (data.id == 0) 0 else data.id
                showLoading(TAG)
                getList()
            }
        })
        rvTop.adapter = tabAdapter
    }

    /**
     * 选中某个标签
     * @param data DataDir
     */
    private fun selectOne(data: DataDir) {
        for (dir in tab) {
            // The ids set in initTab are unique, so exactly one tab ends up selected.
            dir.isSelect = dir.id == data.id
        }
    }

    /**
     * 初始化标签栏
     */
    private fun initTab() {
        // Tab order fixes the display order; each tab id is the resource type code that toDetails
        // also switches on (7 teaching courseware, 8 lesson plan, and so on).
        val dirAll = DataDir()
        dirAll.id = 0
        dirAll.name = getString(R.string.all)
        dirAll.isSelect = true
        tab.add(dirAll)
        val dirCourseware = DataDir()
        dirCourseware.id = 7
        dirCourseware.name = getString(R.string.教学课件)
        tab.add(dirCourseware)
        val dirLessonPlan = DataDir()
        dirLessonPlan.id = 8
        dirLessonPlan.name = getString(R.string.教案)
        tab.add(dirLessonPlan)
        val dirAudio = DataDir()
        dirAudio.id = 2
        dirAudio.name = getString(R.string.audio)
        tab.add(dirAudio)
        val dirPicture = DataDir()
        dirPicture.id = 3
        dirPicture.name = getString(R.string.picture)
        tab.add(dirPicture)
        val dirVideo = DataDir()
        dirVideo.id = 1
        dirVideo.name = getString(R.string.video)
        tab.add(dirVideo)
        val dirTeachingVideo = DataDir()
        dirTeachingVideo.id = 5
        dirTeachingVideo.name = getString(R.string.教学视频)
        tab.add(dirTeachingVideo)
        val dirDocument = DataDir()
        dirDocument.id = 6
        dirDocument.name = getString(R.string.document)
        tab.add(dirDocument)
        val dirTest = DataDir()
        dirTest.id = 4
        dirTest.name = getString(R.string.试题)
        tab.add(dirTest)
        // Needs the full tab list, so it must run after all the tabs are added.
        setTabAdapter()
    }

    /**
     * 获取列表
     */
    private fun getList() {
        val list = ArrayList<Param>()
        // Each request is sent as GET parameters: pageNum, pageSize, radioId and type, for example
        // 1, 10, 42, 3 for page one of the pictures in resource 42.
        Param("pageNum", pageNum).apply { list.add(this) }
        Param("pageSize", pageSize).apply { list.add(this) }
        Param("id", radioId).apply { list.add(this) }
        Param("type", type).apply { list.add(this) }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLOUD_RESOURCE, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    (GsonUtil.fromJson(resp?.data, CloudRadio::class.java) as CloudRadio).let {
                        // The reply replaces the list rather than adding to it; a null or empty
                        // resource array leaves record empty, and setAdapter then shows tvNoData.
                        record.clear()
                        it.tcourseWareResourceRelations?.let { datas ->
                            if (datas.isNotEmpty()) {
                                record.addAll(datas)
                            }
                        }
                    }
                    setAdapter()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure the list keeps its old contents; only the error toast and the
                    // hidden loading indicator show.
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), list
        )
    }

    /**
     * 设置分页的列表
     */
    private fun setAdapter() {
        // On page 1 a fresh adapter over the same record list is bound; on other pages the
        // existing adapter is only told that the data changed.
        if (pageNum == 1) {
            adapter = CloudResourceAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again after each load, because page 1 replaces the adapter
        // instance.
        adapter.setOnItemClickListener(object : CloudResourceAdapter.OnItemClickListener {
            override fun onItemClicked(
                pos: Int,
                data: CloudRadio.TcourseWareResourceRelationsBean
            ) {
                toDetails(data)
            }
        })

        // The empty-state text depends on the adapter's item count, not on record directly.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
        rvList.adapter = adapter
    }

    /**
     * 查看详情
     * @param data 当前项
     */
    private fun toDetails(data: CloudRadio.TcourseWareResourceRelationsBean) {
        val bundle = Bundle()
        bundle.putString("name", data.fileName)
        // Type codes match the tab ids; unknown codes fall through silently and nothing opens.
        when (data.type) {
            1 -> {       //视频
                bundle.putString("url", data.resource)
                startActivity(PlayActivity::class.java, bundle)
            }
            2 -> {      //音频
                bundle.putString("url", data.resource)
                startActivity(PlayMusicActivity::class.java, bundle)
            }
            3 -> {      //图片
                // An empty or null image path shows a toast instead of opening the web page.
                if (data.resource.isNullOrEmpty()) {     //文件路径为空
                    ToastUtils.showFormattedToast("图片路径不存在")
                } else {
                    data.resource?.let {
                        bundle.putString("url", it)
                        startActivity(WebActivity::class.java, bundle)
                    }
                }

            }
            4 -> {      //试题

                // A test with a positive id opens WorkTestActivity when the user has college info.
                // For example, id 12 with classIds 3 and 5 sends id 12, type 0 and classId 3,
                // taken from the first entry. With an empty college list, it falls back to the
                // office viewer. With no user info at all, nothing opens.
                if (data.id > 0) {
                    MyApplication.getInstance()?.userAllInfo?.let {
                        it.userCollegeInfoDTO?.let { dto ->
                            bundle.putInt("id", data.id)
                            bundle.putInt("type", 0)
                            if (dto.size >= 1) {
                                bundle.putInt("classId", dto.first().classId)
                                startActivity(WorkTestActivity::class.java, bundle)
                            } else {
                                // The resource path is inserted into
                                // AppConfig.officeViewUrlFormat, so WebActivity loads it through
                                // that viewer.
                                bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.resource))
                                startActivity(WebActivity::class.java, bundle)
                            }
                        }
                    }
                } else {
                    bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.resource))
                    startActivity(WebActivity::class.java, bundle)
                }
            }
            5 -> {      //教学视频
                bundle.putString("url", data.resource)
                startActivity(PlayActivity::class.java, bundle)
            }
            6, 7, 8 -> {     //文档、教学课件、教案
                bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, data.resource))
                startActivity(WebActivity::class.java, bundle)
            }

        }
    }

    /**
     * 本地展示图片
     * @param path String
     */
    private fun showImg(path: String) {
        // A single path is shown as a one-item gallery starting at position 0.
        val list = ArrayList<String>()
        list.add(path)
        showImgDialog(list, 0)

    }

    /**
     * 展示图片
     * @param pic ArrayList<String>
     * @param pos Int
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        // The dialog is added to supportFragmentManager under TAG.
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, TAG)
    }

}
