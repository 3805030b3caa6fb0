/*
 * Shows upload tasks from a bound upload service in two lists: tasks still uploading and completed
 * ones. init starts binding behind a loading indicator. Once the service connects, showAdapter
 * builds both adapters and starts a main-thread handler that re-reads both lists from the service
 * every second. Taps on items are forwarded to the service as task state updates. Giving up an
 * in-progress upload asks for confirmation first. onDestroy stops the polling and unbinds.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.common.adapter.source_disk.UploadFileRecordAdapter
import com.norroza.online.edu.service.DiskUploadService
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.AppConfig
import unnamed.LogUtil
import unnamed.TextStyleUtils

/**
 * 上传列表:展示正在上传和已上传的任务列表
 */
class DiskUploadListActivity : UIActivity() {

    private val TAG = this.javaClass.name
    private var yesAdp: UploadFileRecordAdapter? = null
    private var noAdp: UploadFileRecordAdapter? = null
    private val yes = ArrayList<DiskUploadFiles>()
    private val no = ArrayList<DiskUploadFiles>()
    /**
     * Polling loop: each message refreshes both lists and re-posts itself one second later, so it
     * keeps running until onDestroy clears the queue.
     */
    private val handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            notifyList()
            this.sendEmptyMessageDelayed(1,1000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disk_upload_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.上传列表), this)
        findViewById<RecyclerView>(R.id.rvUploading).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvUploadRecord).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            val listener = object :MessageDialog.ButtonClickListener{
                override fun onClick(view: View?, type: Int) {
                    // Only button type 1 clears the records; the next poll then shows the emptied
                    // completed list.
                    if (type == 1)uploadService?.clearComplete()
                }
            }
            showConfirmDlg(listener, getString(R.string.是否清空所有上传记录))
        }
        // Binding is asynchronous, so the lists stay empty until onServiceConnected calls
        // showAdapter.
        bindService()
    }

    /**
     * 显示列表信息
     */
    private fun showAdapter() {
        dismissLoading()
        // The adapters are still null here, so the null-safe notify calls are skipped. This call
        // only fills the lists the new adapters will wrap.
        notifyList()
        // Starts the repeating refresh; the first message is handled after this method returns,
        // when the adapters are already set.
        handler.sendEmptyMessage(1)
        yesAdp = UploadFileRecordAdapter(yes, this)
        noAdp = UploadFileRecordAdapter(no, this)
        findViewById<RecyclerView>(R.id.rvUploadRecord).adapter = yesAdp
        findViewById<RecyclerView>(R.id.rvUploading).adapter = noAdp
        yesAdp?.setOnItemClickListener(object : UploadFileRecordAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: DiskUploadFiles) {
                when (type) {
                    -1 -> uploadService?.updateTaskState(data, type)
                    1 -> uploadService?.updateTaskState(data, type)
                }
            }
        })
        noAdp?.setOnItemClickListener(object : UploadFileRecordAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: DiskUploadFiles) {
                when (type) {
                    -1 -> {
                        val listener = object : MessageDialog.ButtonClickListener {
                            override fun onClick(view: View?, which: Int) {
                                // Here type is the outer item code (-1), not the dialog's which.
                                if (which == 1) uploadService?.updateTaskState(data, type)
                            }
                        }
                        showConfirmDlg(listener, getString(R.string.是否放弃该文件上传))
                    }
                    1 -> {   //重传
                        showToast(getString(R.string.文件已重新开始上传))
                        uploadService?.updateTaskState(data, type)
                    }
                }
            }
        })

    }

    /**
     * This requires uploadService to be set, since the !! calls throw otherwise. Clearing and
     * refilling keeps the same list objects the adapters hold, so notifyDataSetChanged sees the
     * new contents.
     */
    private fun notifyList() {
        yes.clear()
        no.clear()
        yes.addAll(uploadService!!.getCompleteList())
        no.addAll(uploadService!!.getUploadingList())
        findViewById<TextView>(R.id.tvNow).text = TextStyleUtils.colorText("${getString(R.string.正在上传)}（${no.size}）", no.size.toString(), AppConfig.colorGreen)
        findViewById<TextView>(R.id.tvAll).text = TextStyleUtils.colorText("${getString(R.string.已上传)}（${yes.size}）", yes.size.toString(), AppConfig.colorGreen)
        yesAdp?.notifyDataSetChanged()
        noAdp?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the self-reposting handler would keep calling notifyList after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        stopBind()
    }

    private fun bindService() {
        showLoading(TAG)
        val intent = Intent()
        // The new instance only supplies its class for the explicit intent.
        intent.setClass(this, DiskUploadService().javaClass)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    private fun stopBind() {
        unbindService(connection)
    }

    private var uploadService: DiskUploadService? = null
    private val connection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.info("服务已连接")
            // The cast assumes the binder is the service's MyBinder and fails for any other
            // binder.
            uploadService = (service as DiskUploadService.MyBinder).getService()
            showAdapter()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }
}
