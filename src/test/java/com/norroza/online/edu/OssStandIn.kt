/*
 * Stand-in for the cloud-storage (OSS) server, which can't be had here. Under Robolectric (registered for every test
 * and the start in robolectric.properties) the SDK's OSSClient.putObject and asyncPutObject store the object's bytes
 * in [objects] under "bucket/key" instead of sending them to the storage host, and answer as the server does: a
 * result with status 200 once stored, or the SDK's ClientException when the file can't be read. The rest of the SDK
 * is the real one.
 */
package com.norroza.online.edu

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

@Implements(OSSClient::class)
class OssStandIn {

    companion object {
        /** What was stored, by "bucket/key". */
        val objects = ConcurrentHashMap<String, ByteArray>()
        private val executor = Executors.newCachedThreadPool { Thread(it, "oss-stand-in").apply { isDaemon = true } }
    }

    @Implementation
    fun putObject(request: PutObjectRequest): PutObjectResult {
        val bytes = try {
            request.uploadData ?: File(request.uploadFilePath ?: "").readBytes()
        } catch (e: IOException) {
            throw ClientException(e.message, e)
        }
        objects["${request.bucketName}/${request.objectKey}"] = bytes
        return PutObjectResult().apply { statusCode = 200 }
    }

    @Implementation
    fun asyncPutObject(request: PutObjectRequest, callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>?): OSSAsyncTask<PutObjectResult> {
        val task = FutureTask {
            try {
                putObject(request).also { callback?.onSuccess(request, it) }
            } catch (e: ClientException) {
                callback?.onFailure(request, e, null)
                throw e
            }
        }
        executor.execute(task)
        @Suppress("UNCHECKED_CAST")
        return OSSAsyncTask.wrapRequestTask(task, null) as OSSAsyncTask<PutObjectResult>
    }
}
