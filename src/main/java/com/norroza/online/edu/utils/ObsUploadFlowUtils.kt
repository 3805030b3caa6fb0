/*
 * Uploads local files to object storage through AsyncOSSUtil and reports each file's resulting URL
 * through ObsFlowCallback. The single-file path builds a DiskUploadFiles record with the file's
 * MD5 and asks the server whether that MD5 is already known. On a hit, it reuses the stored url
 * and id. Otherwise it uploads the file and then records the file info through saveFileInfos. The
 * multi-file path builds records for all paths and uploads them in one request without any MD5
 * check or info save. Upload replies are mapped back onto the records by file name and local path
 * before the callback runs.
 */
package com.norroza.online.edu.utils

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import org.json.JSONArray
import org.json.JSONObject
import unnamed.LogUtil
import unnamed.Md5Util
import unnamed.ToastUtils
import java.io.File

//obs文件上传流程：
//  1.检查文件md5值：
//          存在：根据md5值返回已有文件url、id
//          不存在：上传文件
//
class ObsUploadFlowUtils {
    /**
     * The runtime class name serves as both the log tag and the request tag passed to OkHttpUtil.
     */
    private val mTAG = this.javaClass.name

    /**
     * Same flow as the three-argument overload, using ObsParamHelper.getStudentCareParams() as the
     * params.
     */
    fun singleObsUploadFlow(path: String, callBack: ObsFlowCallback) {
        singleObsUploadFlow(path, callBack, ObsParamHelper.getStudentCareParams())
    }

    /**
     * The folder is always "Android/" here, while the multi-file flow appends the params' "bolder"
     * value.
     */
    fun singleObsUploadFlow(path: String, callBack: ObsFlowCallback, params: JSONObject) {
        val diskFile = DiskUploadFiles()
        val file = File(path)
        diskFile.fileLength = file.length()
        diskFile.fileName = file.name
        diskFile.location = path
        diskFile.state = -1
        diskFile.folder = "Android/"
        // The MD5 is computed before the lookup because checkMd5 sends it as the fileMD5 query
        // parameter.
        diskFile.md5 = Md5Util.md5OfFile(file)
        checkMd5(diskFile, callBack, params)
    }

    /**
     * Runs obsUploadFlow with the default student-care params.
     */
    fun doObsUploadFlow(paths: ArrayList<String>, callBack: ObsFlowCallback) {
        obsUploadFlow(paths, callBack, ObsParamHelper.getStudentCareParams())
    }

    /**
     * Uploads every path in one request and reports the results with isSaveInfo = false, skipping
     * the MD5 check and the info save.
     */
    fun obsUploadFlow(paths: ArrayList<String>, callBack: ObsFlowCallback, params: JSONObject) {
        val resultFiles = ArrayList<DiskUploadFiles>()
        paths.forEach {
            val diskFile = DiskUploadFiles()
            val file = File(it)
            diskFile.fileLength = file.length()
            diskFile.fileName = file.name
            diskFile.location = it
            diskFile.state = -1
            // A missing "bolder" key yields just "Android/".
            diskFile.folder = "Android/" + params.optString("bolder", "")
            resultFiles.add(diskFile)
        }
        LogUtil.info(mTAG, "doObsUploadFlow arr=\n${GsonUtil.toJsonArrayList(paths)}")
        // With an empty path list, the callback receives an empty list and false immediately, and
        // no network call is made.
        if (resultFiles.isEmpty()) {
            callBack.onSuccess(resultFiles, false)
        } else {
            obsUpload(resultFiles, paths, callBack, params)
        }
    }

    /**
     * Calls the callback directly on an MD5 hit, or uploads and then saves file info on a miss.
     */
    private fun checkMd5(file: DiskUploadFiles, callBack: ObsFlowCallback, params: JSONObject) {
        OkHttpUtil.getInstance().requestAsyncGet(
                SourceDiskApi.GET_FILE_MD5, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // If resp or its data is null, no callback method is called.
                resp?.data?.let {
                    // Data longer than six characters is parsed as the existing file record. A
                    // short payload such as "{}" (2 characters) leads to an upload instead.
                    if (it.length > 6) {
                        LogUtil.error("文件已存在")
                        val existFile = JSONObject(it)
                        file.url = existFile.optString("fileUrl")
                        file.fileInfoId = existFile.optLong("id")
                        callBack.onSuccess(arrayListOf(file), true)
                    } else {
                        // Passes saveFileInfos as the follow-up, so the newly uploaded single file
                        // has its info recorded before the callback fires.
                        obsUpload(arrayListOf(file), arrayListOf(file.location), callBack, params, this@ObsUploadFlowUtils::saveFileInfos)
                    }
                }
            }

            // The error text and code are joined with a space, for example "timeout 500".
            override fun OnFailed(e: String?, code: Int) {
                callBack.onFailed("$e $code")
            }
        }, MyApplication.getInstance()?.token, Param("fileMD5", file.md5)
        )
    }

    /**
     * Builds the upload request from the app's ossNewConfig JSON, then hands the matched records
     * and the callback to function instead of reporting directly.
     */
    private fun obsUpload(list: ArrayList<DiskUploadFiles>, paths: ArrayList<String>, callBack: ObsFlowCallback, params: JSONObject, function: (ArrayList<DiskUploadFiles>, ObsFlowCallback) -> Unit) {
        val reqObject = JSONObject(MyApplication.getInstance()?.ossNewConfig)
        var pathStr = ""
        // Joins the paths with commas, so ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg".
        paths.forEach {
            var path = it
            if (pathStr.isNotEmpty()) path = ",$path"
            pathStr += path
        }
        reqObject.put("path", pathStr)
        reqObject.put("rename", true)
        reqObject.put("dir", params.optString("objectKey"))
        reqObject.put("dir", params.optString("objectKey"))
        // bucketName and storageLocation are copied from the config's own bucketNameMmkt1 and
        // storageLocationMmkt1 entries; either becomes an empty string if absent.
        reqObject.put("bucketName", reqObject.optString("bucketNameMmkt1"))
        reqObject.put("storageLocation", reqObject.optString("storageLocationMmkt1"))

        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                // The reply is expected to be a JSON list of ResFile entries.
                val resFiles = GsonUtil.parseList(result, ResFile().javaClass)
                if (resFiles.isNotEmpty()) {
                    // A record gets a url only when both fileName and localPath match a reply
                    // entry. Unmatched records keep their previous url.
                    list.forEach {
                        resFiles.forEach { resFile ->
                            if (resFile.fileName == it.fileName
                                    && resFile.localPath == it.location) {
                                it.url = resFile.fileUrl
                            }
                        }
                    }
                    // The follow-up step saves the file info and reports the result to the
                    // callback.
                    function(list, callBack)
                } else {
                    // An empty parsed list is reported as a failure carrying the raw reply.
                    callBack.onFailed(result)
                }
            }

            // Progress is not forwarded to the callback.
            override fun OnProgress(current: Long, total: Long) {}

            // Failures show a toast and pass the message to onFailed.
            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败：$ex")
                callBack.onFailed(ex)
            }
        }).execute(reqObject.toString())
    }

    /**
     * Same upload as the overload above, but it reports straight to onSuccess with false. The !!
     * throws if ossNewConfig is null.
     */
    private fun obsUpload(list: ArrayList<DiskUploadFiles>, paths: ArrayList<String>, callBack: ObsFlowCallback, params: JSONObject) {
        val reqObject = JSONObject(MyApplication.getInstance()?.ossNewConfig!!)
        var pathStr = ""
        paths.forEach {
            var path = it
            if (pathStr.isNotEmpty()) path = ",$path"
            pathStr += path
        }
        reqObject.put("path", pathStr)
        reqObject.put("rename", true)
        reqObject.put("dir", params.optString("objectKey"))
        reqObject.put("bucketName", reqObject.optString("bucketNameMmkt1"))
        reqObject.put("storageLocation", reqObject.optString("storageLocationMmkt1"))

        AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                val resFiles = GsonUtil.parseList(result, ResFile().javaClass)
                if (resFiles.isNotEmpty()) {
                    list.forEach {
                        resFiles.forEach { resFile ->
                            if (resFile.fileName == it.fileName
                                    && resFile.localPath == it.location) {
                                it.url = resFile.fileUrl
                            }
                        }
                    }
                    callBack.onSuccess(list, false)
                } else {
                    callBack.onFailed(result)
                }
            }

            override fun OnProgress(current: Long, total: Long) {}

            override fun OnFailed(ex: String) {
                ToastUtils.showFormattedToast("上传失败：$ex")
                callBack.onFailed(ex)
            }
        }).execute(reqObject.toString())
    }

    /**
     * Posts one file's info as a single JSON object. A successful post reports true, and a failed
     * one calls onFailed.
     */
    private fun saveFileInfo(file: DiskUploadFiles, callBack: ObsFlowCallback) {
        val json = JSONObject()
        json.put("fileLength", file.fileLength)
        json.put("fileName", file.fileName)
        json.put("fileMD5", file.md5)
        // The suffix is the text after the last dot of the location, so "/sdcard/a.b.jpg" gives
        // "jpg". A location without a dot yields the whole path.
        json.put("fileSuffix", file.location.split(".").last())
        json.put("fileUrl", file.url)
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_FILE_INFO, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                callBack.onSuccess(arrayListOf(file), true)
            }

            override fun OnFailed(e: String?, code: Int) {
                LogUtil.info(mTAG, "saveInfo req=$json err=\n$e")
                ToastUtils.showFormattedToast(e)
                callBack.onFailed("$e $code")
            }
        }, MyApplication.getInstance()?.token, json.toString()
        )
    }

    /**
     * Posts all records as one JSON array to UPDATE_FILE_INFOS.
     */
    private fun saveFileInfos(fileList: ArrayList<DiskUploadFiles>, callBack: ObsFlowCallback) {
        val jsonArr = JSONArray()
        fileList.forEach { file ->
            val json = JSONObject()
            json.put("fileLength", file.fileLength)
            json.put("fileName", file.fileName)
            json.put("fileMD5", file.md5)
            json.put("fileSuffix", file.location.split(".").last())
            json.put("fileUrl", file.url)
            jsonArr.put(json)
        }
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_FILE_INFOS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                callBack.onSuccess(fileList, true)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                LogUtil.info(mTAG, "saveFileInfos  req=\n${GsonUtil.toJsonArrayList(fileList)} err=\n$e")
                // A failed save still reports success with isSaveInfo = false, so the caller keeps
                // the upload URLs.
                callBack.onSuccess(fileList, false)
            }
        }, MyApplication.getInstance()?.token, jsonArr.toString()
        )
    }

    /**
     * Requests the storage config with the current token and routes the reply to
     * ObsConfigCallBack.
     */
    private fun getObsConfig() {
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_OSS, mTAG, ObsConfigCallBack(), MyApplication.getInstance()?.token)
    }

    private class ObsConfigCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            resp?.data?.let {
                // Data of four characters or fewer is not parsed.
                if (it.isNotEmpty() && it.length > 4) {
                    JSONObject(it)
                }
            }
        }

        override fun OnFailed(e: String?, code: Int) {

        }
    }

    interface ObsFlowCallback {
        fun onFailed(ex: String)
        /**
         * isSaveInfo is true after an MD5 hit or a successful info save. It is false for
         * multi-file uploads and when the save request fails.
         */
        fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean)
    }
}
