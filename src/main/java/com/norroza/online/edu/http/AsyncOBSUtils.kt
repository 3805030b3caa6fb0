package com.norroza.online.edu.http

import android.net.Uri
import com.norroza.online.edu.base.MyApplication
import org.json.JSONObject

/**
 * Local signing of files in the "Mmkt1" bucket that ObsUploadFlowUtils uploads to (bucketNameMmkt1
 * / storageLocationMmkt1 of MyApplication.ossNewConfig).
 */
class AsyncOBSUtils {

    /**
     * Returns the signed URL, or null when there is no stored config or signing fails.
     */
    fun obsLocalSign(url: String): String? {
        val config = MyApplication.getInstance()?.ossNewConfig
        if (config.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(config)
            val key = (Uri.parse(url).path ?: "").removePrefix("/")
            AsyncOSSUtil().getOSSClient(json.optString("accessKeyId"), json.optString("accessKeySecret"),
                    json.optString("storageLocationMmkt1"))
                    .presignConstrainedObjectURL(json.optString("bucketNameMmkt1"), key, SIGN_EXPIRE_SECONDS)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * A signed URL stays valid for 30 minutes.
         */
        private const val SIGN_EXPIRE_SECONDS = 30 * 60L
    }
}
