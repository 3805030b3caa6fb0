package com.norroza.online.edu.utils

import com.norroza.online.edu.base.MyApplication
import org.json.JSONObject
import unnamed.AppConfig

/**
 * Upload parameters for ObsUploadFlowUtils: objectKey is the object-key prefix (the uploader's
 * "dir"), bolder the sub-folder recorded with each file. Every read gives a fresh JSONObject, so
 * callers may add to it.
 */
object ObsParamHelper {

    val schoolPatrolParams: JSONObject
        get() = params("schoolPatrol")

    fun getStudentCareParams(): JSONObject = params("studentCare")

    /**
     * The bucket that ObsUploadFlowUtils uploads to (bucketNameMmkt1 of the stored OSS config).
     */
    val bucketName: String
        get() {
            val config = MyApplication.getInstance()?.ossNewConfig
            val name = if (config.isNullOrEmpty()) "" else JSONObject(config).optString("bucketNameMmkt1")
            return name.ifEmpty { AppConfig.OSS_2_OBS_BUCKET_v2 }
        }

    private fun params(bolder: String): JSONObject = JSONObject().apply {
        put("objectKey", AppConfig.intelligentParkPrefix + bolder + "/")
        put("bolder", bolder)
    }
}
