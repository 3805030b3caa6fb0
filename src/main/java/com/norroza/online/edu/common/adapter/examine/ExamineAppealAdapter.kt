/*
 * Lists attendance appeal records. Each row shows the appeal time and reason, an approval status
 * coloured by auditState, and a nested AppealFilesAdapter built from the comma-separated fileUrl
 * and fileName. Tapping an attachment opens an image dialog for images, a WebActivity with an
 * office viewer URL for server paths, or a toast otherwise. The delete and edit/cancel buttons
 * pass the record to mListener with -1 and 1. The activity ac is kept so rows can start activities
 * and show the dialog fragment.
 */
package com.norroza.online.edu.common.adapter.examine

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.examine.AppealFiles
import com.norroza.online.edu.api.bean.response.examine.AppealResult
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.ImgShowDialog
import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.TextStyleUtils
import unnamed.isServerPath
import unnamed.txtRes
import unnamed.toFullDateTime
import unnamed.visible

/**
 * 考勤申诉
 */
class ExamineAppealAdapter(private var ac: AppCompatActivity, private val mDataList: ArrayList<AppealResult>) : RecyclerView.Adapter<ExamineAppealAdapter.ViewHolder>() {

    /**
     * Gets -1 from btnDel or 1 from btnOpen, along with that row's record.
     */
    var mListener: ((Int, AppealResult) -> Unit)? = null

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val rvFiles: RecyclerView = view.findViewById(R.id.rvFiles)
        private val tvApprove: TextView = view.findViewById(R.id.tvApprove)
        private val btnDel: TextView = view.findViewById(R.id.btnDel)
        private val btnOpen: TextView = view.findViewById(R.id.btnOpen)
        private val tvF: TextView = view.findViewById(R.id.tvF)
        private val llFiles: LinearLayout = view.findViewById(R.id.llFiles)

        fun setData(data: AppealResult) {
            val content = StringBuilder().append(tvName.context.getString(R.string.appealTime)).append('：').append(data.appealTime?.toFullDateTime())
                .append("\n" + tvName.context.getString(R.string.appealReason) + "：${data.appealReason}")
            if (data.fileUrl != null) {
                data.fileUrl?.split(",")?.forEach { }
            }

            val status = StringBuilder().append(tvApprove.context.getString(R.string.approveStatus)).append('：').append(
                when (data.auditState!!) {
                    1 -> tvApprove.context.getString(R.string.waitAudit)
                    2 -> tvApprove.context.getString(R.string.attendance_yes)
                    else -> tvApprove.context.getString(R.string.attendance_no)
                }
            )

            tvName.text = content.toString()
            tvF.text = tvF.context.getString(R.string.fileUpload) + "："
            // The attachment section appears only when fileUrl is a non-empty string.
            llFiles.visible(data.fileUrl?.isNotEmpty() == true)

            val list = arrayListOf<AppealFiles>()
            // Names are paired by index: fileUrl "a.pdf,b.jpg" with fileName "A,B" gives (A,
            // a.pdf) and (B, b.jpg). If fileName has fewer entries, get(index) throws; if fileName
            // is null, the name is null.
            data.fileUrl?.split(",")?.forEachIndexed { index, s ->
                val files = AppealFiles()
                files.fileName = data.fileName?.split(",")?.get(index)
                files.filePath = s
                list.add(files)
            }
            // A new nested adapter is built on every bind. INVISIBLE hides each delete label but
            // keeps its space.
            val adapter = AppealFilesAdapter(list)
            adapter.setEditable(View.INVISIBLE)
            adapter.mListener = { pos, file ->
                if (FileUtil().isImage(file.filePath!!)) {
                    showImgDialog(ac, file.filePath!!)
                } else if (file.filePath?.isServerPath() == true) {
                    val intent = Intent()
                    intent.setClass(ac, WebActivity::class.java)
                    val bundle = Bundle()
                    // officeViewUrlFormat is used as a format string that gets the file path.
                    val url = AppConfig.officeViewUrlFormat.format(file.filePath!!)

                    bundle.putString("url", url)
                    bundle.putString("name", file.fileName)
                    intent.putExtras(bundle)
                    ac.startActivity(intent)
                } else ToastUtils.showResToast(R.string.notPreview)
            }
            rvFiles.adapter = adapter

            // The whole status line is passed along with the status word to colour: 1 is orange, 2
            // is green, and anything else is red, matching the cases in the text above.
            tvApprove.text = TextStyleUtils.colorText(status.toString(), when (data.auditState!!) {
                    1 -> tvApprove.context.getString(R.string.waitAudit)
                    2 -> tvApprove.context.getString(R.string.attendance_yes)
                    else -> tvApprove.context.getString(R.string.attendance_no)
                },
                when (data.auditState!!) {
                    1 -> AppConfig.colorOrange
                    2 -> AppConfig.colorGreen
                    else -> AppConfig.colorRed
                }
            )
            // For example, a record with state 1 and auditState 2 shows its status but no delete
            // or open button. A record with state 0 hides its status and shows a disabled cancel
            // button.
            tvApprove.visible(data.state == 1)
            btnDel.visible(data.auditState == 1 && data.state == 1)
            btnOpen.isEnabled = data.state != 0
            btnOpen.txtRes(if (data.state == 0) R.string.attendance_cancel else R.string.edit)
            btnOpen.visible(data.auditState == 1 || data.state == 0)

            btnDel.setOnClickListener {
                mListener?.invoke(-1, data)
            }

            btnOpen.setOnClickListener {
                mListener?.invoke(1, data)
            }

        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.item_appeal_record, parent, false)
        return ViewHolder(inflater)
    }

    /**
     * Shows a single-image dialog under the fragment tag "examine".
     */
    private fun showImgDialog(ac: AppCompatActivity, str: String) {
        ImgShowDialog.createWithList(arrayListOf(str)).show(ac.supportFragmentManager, "examine")
    }
}
