package com.norroza.online.edu.service

import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.request.sign.StuSign
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Offline signs: the service that HomeActivity binds re-sends the signs kept on the phone, and forgets those sent or too old. */
@RunWith(RobolectricTestRunner::class)
class MainServiceTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun sign(batch: Int, mode: Int, ageMs: Long) = StuSign().apply {
        signBatchId = batch
        signMode = mode
        signOfflineDate = System.currentTimeMillis() - ageMs
        signCode = "key-$batch"
    }

    @Test
    fun storedSignsAreResentByModeAndExpiredOnesDropped() {
        gateway.answer("sign-user/sign/offline", "null")
        gateway.answer("sign-user/sign/offline-new", "null")
        AppRun.login(AppRun.STUDENT)
        SignUtils().insertSignRecord(sign(21, 1, 60_000))
        SignUtils().insertSignRecord(sign(22, 2, 60_000))
        SignUtils().insertSignRecord(sign(23, 1, 49 * 3600_000L))   // older than two days
        AppRun.home()

        assertEquals(21, JSONObject(gateway.await("sign-user/sign/offline", stepMs = 200).body).getInt("signBatchId"))
        assertEquals(22, JSONObject(gateway.await("sign-user/sign/offline-new").body).getInt("signBatchId"))
        AppRun.runUntil("the sent signs to be forgotten") { SignUtils().getAllSignRecord().isEmpty() }
        assertTrue(gateway.requests.none { it.body.contains("\"signBatchId\":23") })
    }
}
