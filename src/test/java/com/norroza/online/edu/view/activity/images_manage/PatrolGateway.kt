package com.norroza.online.edu.view.activity.images_manage

import com.norroza.online.edu.AppRun
import gateway.GatewayStandIn

/**
 * One gateway stand-in for all WP12 tests of a JVM: the app's endpoint objects (ImagePatrolApi, AbarbeitungApi…)
 * build their URLs once, from the api.host of the first test that touches them, so a gateway per test would leave
 * them pointing at a stopped one. [fresh] forgets the requests of the test before and points api.host back here.
 */
object PatrolGateway {
    private val gateway: GatewayStandIn by lazy { AppRun.gateway() }
    private val host: String by lazy { gateway.let { System.getProperty("api.host")!! } }

    fun fresh(): GatewayStandIn {
        host
        System.setProperty("api.host", host)
        gateway.requests.clear()
        return gateway
    }
}
