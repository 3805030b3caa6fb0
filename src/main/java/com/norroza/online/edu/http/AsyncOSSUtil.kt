/*
 * Uploads one or more local files to OSS on a background thread and reports the outcome as a JSON
 * list of ResFile. The caller attaches an OssCallBack with addCallBack, then executes the task
 * with one JSON string holding credentials, endpoint, bucket, dir, path and an optional rename
 * flag. doInBackground uploads the files in turn, waits for each, and turns its key into a URL;
 * the first failure ends the loop. onPostExecute routes the JSON by searching for the failure
 * marker, and ossLocalSign is a separate helper that presigns a URL from the stored config.
 */
package com.norroza.online.edu.http

import android.os.AsyncTask
import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.base.MyApplication
import org.json.JSONObject
import java.util.UUID
import android.net.Uri
import com.norroza.online.edu.utils.GsonUtil
import unnamed.AppConfig
import unnamed.DateUtils

class AsyncOSSUtil : AsyncTask<String, Int, String>() {

    private val TAG = this.javaClass.name
    private var ossClient: OSSClient? = null
    private var callback: OssCallBack? = null
    private val OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com"
    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg params: String?): String {
        val jsonData =  JSONObject(params[0])
        val accessKeyId = jsonData.optString("accessKeyId")
        val accessKeySecret = jsonData.optString("accessKeySecret")
        val endpoint = jsonData.optString("storageLocation")
        val ossClient: OSSClient = getOSSClient(accessKeyId, accessKeySecret, endpoint)
        val bucket = jsonData.optString("bucketName")
        val dir = jsonData.optString("dir")
        // path holds local file paths joined by commas, or by semicolons when it has no comma, so
        // "a/b.jpg,c/d.png" gives two uploads.
        val path = jsonData.optString("path", "")
        // path split
        val split = path.split(if (path.contains(",")) "," else ";")
        try {
            val resFiles = ArrayList<ResFile>()
            for (s in split) {
                // The suffix is the text after the last dot, so "b.jpg" gives "jpg", and a name
                // with no dot gives the whole name.
                val suffix = s.split(".").last()
                // 构造上传请求
                val rename =  jsonData.optBoolean("rename", false)
                // The key is dir followed directly by the name, so dir needs its own trailing
                // slash. With rename the name is the user id, an underscore and a
                // yyyyMMddHHmmssSSS timestamp shifted by differenceTime2; otherwise it is a random
                // UUID. The suffix follows either way, e.g. img/<uuid>.jpg.
                val put = PutObjectRequest(bucket, dir
                        + ( if (rename) "${ MyApplication.getInstance()!!.userInfo!!.id}_${DateUtils.formatTimestamp(System.currentTimeMillis() + MyApplication.getInstance()!!.differenceTime2, "yyyyMMddHHmmssSSS")}.$suffix" else UUID.randomUUID().toString()+ "."  + suffix), s)
                // Progress goes straight to the callback from the SDK listener rather than through
                // publishProgress, so onProgressUpdate never receives it.
                put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                    Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
                    if (callback != null) {
                        callback!!.OnProgress(currentSize, totalSize)
                    }
                }
                // 异步上传时
                val resFile = ResFile()
                try {
                    resFile.fileName = s.split("/").last()
                    resFile.localPath = s
                    // getResult on the returned task waits for the upload to finish and throws its
                    // ClientException or ServiceException, which the catches below turn into an
                    // error entry.
                    ossClient.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult>{
                        override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {

                        }

                        override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {

                        }

                    }).result
                    resFile.fileUrl = if (bucket.contains("private"))ossClient.presignPublicObjectURL(bucket, put.objectKey).replace(AppConfig.PRIVATE_HOST, AppConfig.OSS_PRIVATE) else ossClient.presignPublicObjectURL(bucket, put.objectKey).replace(AppConfig.ALI_HOST, AppConfig.APP_HOST)
                    if (!resFile.fileUrl.contains("https")) {
                        resFile.fileUrl = resFile.fileUrl.replace("http", "https")
                    }
                    resFiles.add(resFile)
                } catch (e: ClientException) {
                    e.printStackTrace()
                    // onPostExecute searches for the marker written here. break skips the
                    // remaining files, while entries added before the failure stay in the list.
                    resFile.fileUrl = "文件上传失败," + e.cause
                    resFiles.add(resFile)
                    break
                } catch (e: ServiceException) {
                    // 服务异常
                    Log.e("RequestId", e.requestId)
                    Log.e("ErrorCode", e.errorCode)
                    Log.e("HostId", e.hostId)
                    Log.e("RawMessage", e.rawMessage)
                    resFile.fileUrl = "文件上传失败," + e.cause
                    resFiles.add(resFile)
                    break
                }
            }
            return GsonUtil.toJson(resFiles)
        } catch (e: Exception) {
            throw e
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        super.onProgressUpdate(*values)

    }

    /**
     * One failed entry anywhere in the JSON sends the whole result to OnFailed, including files
     * that did upload; without a callback nothing is reported.
     */
    override fun onPostExecute(result: String) {
        if (result.contains("文件上传失败")) {
            if (callback != null)
                callback!!.OnFailed(result)
        } else
            if (callback != null)
                callback!!.OnSuccess(result)
    }

    fun getOSSClient(accessKeyId: String?, accessKeySecret: String?, endpoint: String?): OSSClient {
        val conf = ClientConfiguration()
        conf.connectionTimeout = Companion.CONNECTION_TIMEOUT
        conf.socketTimeout = Companion.SOCKET_TIMEOUT
        conf.maxConcurrentRequest = Companion.MAX_CONCURRENT_REQUEST
        conf.maxErrorRetry = Companion.MAX_ERROR_RETRY
        OSSLog.enableLog()
        return OSSClient(MyApplication.getInstance()!!.applicationContext,
                "https://${endpoint}",
                OSSPlainTextAKSKCredentialProvider(accessKeyId,
                        accessKeySecret), conf)
    }


    /**
     * Signs a private bucket URL locally with the stored OSS config (MyApplication.ossNewConfig).
     * The bucket is the config's bucketNameX that the URL's host starts with (storageLocationX is
     * its endpoint), else bucketNamePrivate. Without a config or on failure the URL comes back as
     * given.
     */
    fun ossLocalSign(url: String): String {
        val config = MyApplication.getInstance()?.ossNewConfig
        if (config.isNullOrEmpty()) return url
        return try {
            val json = JSONObject(config)
            val uri = Uri.parse(url)
            val host = uri.host ?: ""
            var bucket = json.optString("bucketNamePrivate")
            var endpoint = json.optString("storageLocationPrivate")
            json.keys().forEach { k ->
                val name = json.optString(k)
                // Each bucketName* key whose value prefixes the host, e.g. "pics" for host
                // "pics.x", selects that bucket and its storageLocation* endpoint, falling back to
                // the private one. When several keys match, the last one visited wins.
                if (k.startsWith("bucketName") && name.isNotEmpty() && host.startsWith("$name.")) {
                    bucket = name
                    endpoint = json.optString(k.replaceFirst("bucketName", "storageLocation"), endpoint)
                }
            }
            // The object key is the URL path without its leading slash, so "/img/a.jpg" signs
            // "img/a.jpg" and any query is dropped.
            val key = (uri.path ?: "").removePrefix("/")
            getOSSClient(json.optString("accessKeyId"), json.optString("accessKeySecret"), endpoint)
                    .presignConstrainedObjectURL(bucket, key, SIGN_EXPIRE_SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            url
        }
    }

    /**
     * Returns this so the call can be chained before execute; without it the task still uploads
     * but reports nothing.
     */
    fun addCallBack(callback: OssCallBack) : AsyncOSSUtil {
        this.callback = callback
        return this
    }

    /**
     * Receives one task run's results: OnProgress for each SDK progress report, then OnSuccess or
     * OnFailed with the JSON string of ResFile entries.
     */
    interface OssCallBack {

        fun OnSuccess(filesString: String)
        fun OnFailed(error: String)
        fun OnProgress(currentSize: Long, totalSize: Long)

    }



    companion object {
        private val CONNECTION_TIMEOUT = 7000
        private val SOCKET_TIMEOUT = 7000
        private val MAX_CONCURRENT_REQUEST = 5
        private val MAX_ERROR_RETRY = 2
        /**
         * A locally signed URL stays valid for 30 minutes.
         */
        private const val SIGN_EXPIRE_SECONDS = 30 * 60L
    }
}
