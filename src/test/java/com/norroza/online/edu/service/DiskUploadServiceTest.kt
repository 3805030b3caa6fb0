package com.norroza.online.edu.service

import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileUploadUtils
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

/** Pending cloud-disk uploads (J03.25): HomeActivity starts the upload service when tasks are stored; it finishes them. */
@RunWith(RobolectricTestRunner::class)
class DiskUploadServiceTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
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
}
