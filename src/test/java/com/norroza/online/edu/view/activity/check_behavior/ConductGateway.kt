package com.norroza.online.edu.view.activity.check_behavior

import com.norroza.online.edu.AppRun
import gateway.GatewayStandIn

/**
 * One gateway stand-in for the conduct tests (WP11): the app's Api objects (CheckBehaviorApi, MoralityApi,
 * CheckDormitoryApi…) keep the host they first saw, so a second gateway on another port would go unheard.
 * Each test gets it back with no requests and no answers left from the test before.
 */
object ConductGateway {
    private val shared: GatewayStandIn by lazy { AppRun.gateway() }
    private val host: String by lazy { shared; System.getProperty("api.host")!! }

    fun open(): GatewayStandIn {
        System.setProperty("api.host", host)
        shared.requests.clear()
        (GatewayStandIn::class.java.getDeclaredField("answers").apply { isAccessible = true }.get(shared) as MutableMap<*, *>).clear()
        return shared
    }
}
