/*
 * A debugging screen that reads a local log file, applies or reverses the character shift on each
 * line, and shows the result in an editable text box. The same box is then reused as the body for
 * a test request to the current host, or parsed as JSON and stored as a TeacherSign record. The
 * path and name fields can also be refilled by downloading a log from a server URL. A finished
 * download only fills those fields, so the user must press encode or decode afterwards to see its
 * contents. The activity acts as its own Downloader callback.
 */
package com.norroza.online.edu.view.activity.help

import unnamed.isServerPath
import unnamed.privateSign
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_parse_log.*
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.net.URLDecoder
import unnamed.CommandCipher
import unnamed.DateUtils
import unnamed.DownloadTask
import unnamed.Downloader
import unnamed.LogUtil
import unnamed.ToastUtils

/**
 * log实时查看
 */
class ParseLogActivity : UIActivity(), Downloader.Callback {
    /**
     * This is the starting directory shown in the path field; it ends with a separator so a file
     * name can be appended directly.
     */
    private var sPath: String = DirManager.downloadPath + File.separator //绝对路径
    /**
     * Holds the text of the last encode or decode run. It is cleared at the start of getTxt so
     * results never pile up across runs.
     */
    private var allContent: String = ""
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parse_log)
        cvTitle.setTitleWithBack("Log", this)

        // The name defaults to server time formatted as yyyyMMdd followed by .log, giving an
        // eight-digit day plus the extension.
        edtName.setText("${DateUtils.formatTimestamp(getServerTime(),"yyyyMMdd")}.log")
        edtPath.setText(sPath)
        edtInterface.setText("")
        btnReq.setOnClickListener {
            reqIt(edtInterface.text.toString())
        }
        btnInsert.setOnClickListener { insert() }
        encode.setOnClickListener { getTxt(1) }
        decode.setOnClickListener { getTxt(2) }
        btnDown.setOnClickListener {
            // Only URLs that pass isServerPath are downloaded; anything else shows a toast and
            // starts nothing.
            if (edtUrl.text.toString().isServerPath()) {
                downloadLog(edtUrl.text.toString())
            } else {
                ToastUtils.showFormattedToast("url error")
            }
        }
    }

    /**
     * 从本地log中读出参数
     */
    private fun getTxt(type: Int) {
        allContent = ""
        // An empty offset field falls back to 168. Text that is not an integer shows a toast and
        // returns before any file is opened.
        val offset = if (edtCode.text.isNullOrEmpty()) {
            168
        } else {
            edtCode.text.toString().toIntOrNull() ?: run {
                showToast("offset error")
                return
            }
        }
        try {
            // The path and name are joined as plain strings, so the path field has to end with a
            // separator.
            val file = File(edtPath.text.toString() + edtName.text)
            if (!file.exists()) {
                showToast(edtPath.text.toString() + edtName.text + " 不存在")
                return
            }
            val fin = FileInputStream(file)
            val reader = BufferedReader(InputStreamReader(fin, "utf-8"))
            var buffer = reader.readLine()
            // Reading stops at end of file or at the first empty line, so lines after a blank line
            // are never processed.
            while (!buffer.isNullOrEmpty()) {
                LogUtil.info(buffer)
                // Type 1 applies shiftChars and any other type applies unshiftChars, using the
                // same offset for every line. Each output line gets a newline so the original line
                // breaks are kept.
                allContent += if (type == 1) {
                    CommandCipher().shiftChars(buffer, offset) + "\n"//加密
                } else {
                    CommandCipher().unshiftChars(buffer, offset) + "\n"//解密
                }
                LogUtil.info(buffer)
                buffer = reader.readLine()
            }
            fin.close()
            content.setText(allContent)
        } catch (e: FileNotFoundException) {
            Log.e("ParseLogActivity", edtPath.text.toString() + edtName.text + " The File doesn't not exist.")
        } catch (e: IOException) {
            Log.e("ParseLogActivity", e.message.toString())
        }
    }

    /**
     * Parses the whole text box as a TeacherSign and passes it to SignUtils.insertTSign. Malformed
     * JSON fails inside the try block, so nothing is stored and nothing is shown.
     */
    private fun insert() {
        try {
            val data = content.text.toString()
            SignUtils().insertTSign(GsonUtil.fromJson(data, TeacherSign::class.java) as TeacherSign)
        } catch (e: Exception) {
            e.message
        }
    }

    private fun reqIt(inter: String) {
        // The checked radio button selects the method; if none of the three is checked, no request
        // is sent. The typed path is appended directly to the host.
        when (rgMethod.checkedRadioButtonId) {
            R.id.rdGet ->
                OkHttpUtil.getInstance().requestAsyncGet(Api().gethost() + inter,
                        "ParseLogActivity",
                        object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                showToast(resp?.data.toString())
                            }

                            override fun OnFailed(e: String?, code: Int) {
                                showToast(e.toString())
                            }
                        }, getToken())
            // Unlike GET, which sends only the token, POST and PUT also send the trimmed text box
            // as a JSON body.
            R.id.rdPOST -> OkHttpUtil.getInstance()
                    .requestPostJson(Api().gethost() + inter,
                            "ParseLogActivity", object : NetCallBack {
                        // Every outcome is reported only as a toast, showing the response data or
                        // the error text.
                        override fun OnSuccess(resp: BaseResp?) {
                            showToast(resp?.data.toString())
                        }

                        override fun OnFailed(e: String?, code: Int) {
                            showToast(e.toString())
                        }
                    }, getToken(), content.text.toString().trim())
            R.id.rdPUT -> {
                OkHttpUtil.getInstance()
                        .putJson(Api().gethost() + inter,
                                "ParseLogActivity", object : NetCallBack {
                            override fun OnSuccess(resp: BaseResp?) {
                                showToast(resp?.data.toString())
                            }

                            override fun OnFailed(e: String?, code: Int) {
                                showToast(e.toString())
                            }
                        }, getToken(), content.text.toString().trim())
            }
        }
    }

    private fun downloadLog(url: String) {
        // The URL is percent-decoded first and then passed to privateSign; the signed result is
        // both fetched and used for the file name.
        val encodeUrl = URLDecoder.decode(url, "utf-8")
        val downloadUrl = encodeUrl.privateSign()
        cacheFile(downloadUrl)
    }

    /**
     * 缓存文件
     */
    private fun cacheFile(downloadUrl: String) {
        val downloadTask = DownloadTask(this, Handler(Looper.getMainLooper()), this)
        // The file is saved under the file directory with the text after the last slash as its
        // name, so a URL ending in /logs/x.log is saved as x.log.
        downloadTask.download(downloadUrl, DirManager.filePath + File.separator + downloadUrl.split("/").last())
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        // Points the path and name fields at the saved file using the same last-segment rule, so
        // encode or decode can read it next.
        edtPath.setText(DirManager.filePath + File.separator)
        edtName.setText(url?.split("/")?.last())
    }

    override fun onFailure(e: Exception?) {
        showToast("download filed")
    }

    /**
     * Download progress is only written to the log and is not shown on screen.
     */
    override fun onProgressUpdate(progress: Int, total: Int) {
        LogUtil.info("RecorderActivity  total=$total pro=$progress")
    }
}
