package com.norroza.online.edu.service

import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileUploadUtils
import com.norroza.online.edu.db.DaoManager
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Pending cloud-disk uploads: HomeActivity starts the upload service when tasks are stored; it finishes them. */
@RunWith(RobolectricTestRunner::class)
class DiskUploadServiceTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        DaoManager.getInstance().closeConnection()   // as in a new process: no stored task left from an earlier test
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun storedTaskOfAFileTheServerHasIsFiledInItsFolder() {
        gateway.answer("file/ossNew", "{\"dir\":\"disk/\",\"bucket\":\"b\"}")
        gateway.answer("file/getFileByMD5", "{\"id\":501,\"fileUrl\":\"https://files.example/a.pdf\"}")
        gateway.answer("cloud-file/upload", "null")
        AppRun.login(AppRun.TEACHER)
        DiskFileUploadUtils().insertUploadTask(DiskUploadFiles().apply {
            fileName = "notes.pdf"; location = "/sdcard/notes.pdf"; md5 = "abc123"; folderId = 12; fileLength = 2048; state = -1
        })
        val home = AppRun.home()
        val started = generateSequence { shadowOf(home).nextStartedService }
            .first { it.component!!.className == DiskUploadService::class.java.name }
        Robolectric.buildService(DiskUploadService::class.java, started).create().startCommand(0, 1)

        assertEquals("fileMD5=abc123", gateway.await("file/getFileByMD5").query)
        val filed = JSONObject(gateway.await("cloud-file/upload").body)
        assertEquals(501L, filed.getLong("fileInfoId"))
        assertEquals(12, filed.getInt("dirId"))
        assertEquals("pdf", filed.getString("fileSuffix"))
        AppRun.runUntil("the task to be done") { DiskFileUploadUtils().getAllUploadTask().single().state == 4 }
    }

    /** Started by HomeActivity and bound by the upload list, the service checks and files a stored file once. */
    @Test
    fun startedAndBoundServiceFilesAStoredTaskOnce() {
        gateway.answer("file/ossNew", "{\"dir\":\"disk/\",\"bucket\":\"b\"}")
        gateway.answer("file/getFileByMD5", "{\"id\":502,\"fileUrl\":\"https://files.example/b.pdf\"}")
        gateway.answer("cloud-file/upload", "null")
        val started = startedWithTask("b.pdf", "def456")
        Robolectric.buildService(DiskUploadService::class.java, started).create().bind()

        AppRun.runUntil("the task to be done") { DiskFileUploadUtils().getAllUploadTask().single().state == 4 }
        AppRun.runMain(1000)
        assertEquals(1, gateway.requests.count { it.path == "file/getFileByMD5" })
        assertEquals(1, gateway.requests.count { it.path == "cloud-file/upload" })
    }

    /** A failed md5 lookup marks the stored task failed instead of leaving it pending. */
    @Test
    fun failedMd5LookupMarksTheTaskFailed() {
        gateway.answer("file/ossNew", "{\"dir\":\"disk/\",\"bucket\":\"b\"}")
        gateway.answerRaw("file/getFileByMD5", 500)
        val started = startedWithTask("c.pdf", "fed789")
        Robolectric.buildService(DiskUploadService::class.java, started).create().startCommand(0, 1)

        gateway.await("file/getFileByMD5")
        AppRun.runUntil("the task marked failed") { DiskFileUploadUtils().getAllUploadTask().single().state == 3 }
    }

    private fun startedWithTask(name: String, md5: String): android.content.Intent {
        AppRun.login(AppRun.TEACHER)
        DiskFileUploadUtils().insertUploadTask(DiskUploadFiles().apply {
            fileName = name; location = "/sdcard/$name"; this.md5 = md5; folderId = 12; fileLength = 2048; state = -1
        })
        val home = AppRun.home()
        return generateSequence { shadowOf(home).nextStartedService }
            .first { it.component!!.className == DiskUploadService::class.java.name }
    }
}
