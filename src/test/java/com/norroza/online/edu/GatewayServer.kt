package com.norroza.online.edu

import android.os.Looper
import com.norroza.online.edu.api.Api
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig
import unnamed.CommandCipher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Test support: a local server standing in for the app gateway. The app's hosts are pointed at it
 * through Api.HOST_PROPERTY; it answers each gateway path with the response put in [answers]
 * (404 for any other path) and keeps every request it was sent, in order, in [seen].
 */
class GatewayServer {
    private val server = MockWebServer()
    val answers = ConcurrentHashMap<String, MockResponse>()
    val seen = ArrayList<RecordedRequest>()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                answers[request.requestUrl!!.encodedPath] ?: MockResponse().setResponseCode(404)
        }
        server.start()
        System.setProperty(Api.HOST_PROPERTY, server.url("/").toString())
    }

    fun stop() {
        System.clearProperty(Api.HOST_PROPERTY)
        server.shutdown()
    }

    /** Answers gateway path `app-gateway/<path>` with the app's envelope: code, msg and data (JSON). */
    fun answer(path: String, data: String, code: Int = 200, msg: String = "ok") {
        answers["/app-gateway/$path"] =
            MockResponse().setBody("{\"code\":$code,\"msg\":\"$msg\",\"data\":$data}")
    }

    fun answer(path: String, response: MockResponse) {
        answers["/app-gateway/$path"] = response
    }

    /** Drains what the server received so far into [seen] (main looper untouched). */
    fun drain() {
        while (true) seen.add(server.takeRequest(10, TimeUnit.MILLISECONDS) ?: return)
    }

    /**
     * Text as the app sent it, with the request-encoding layer (CommandCipher, while
     * AppConfig.flagEnabled is on) taken off the way the gateway does: the two key characters in
     * front give the shift back.
     */
    fun plain(sent: String): String =
        if (AppConfig.flagEnabled) CommandCipher().unshiftChars(sent.substring(2), sent[0] - sent[1]) else sent

    fun paths(): List<String> {
        drain()
        return seen.map { it.requestUrl!!.encodedPath }
    }

    /**
     * Runs the main looper (advancing its clock by [stepMs] each round, 0 = only what is due now) while
     * waiting for a request to gateway path [path]; returns it.
     */
    fun await(path: String, stepMs: Long = 50, timeoutMs: Long = 10_000): RecordedRequest {
        val full = "/app-gateway/$path"
        seen.firstOrNull { it.requestUrl!!.encodedPath == full }?.let { return it }
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            runMain(stepMs)
            val r = server.takeRequest(20, TimeUnit.MILLISECONDS) ?: continue
            seen.add(r)
            if (r.requestUrl!!.encodedPath == full) return r
        }
        fail("no request to $full; received ${paths()}")
        throw AssertionError()
    }

    companion object {
        fun runMain(stepMs: Long) {
            val looper = shadowOf(Looper.getMainLooper())
            if (stepMs > 0) looper.idleFor(stepMs, TimeUnit.MILLISECONDS) else looper.idle()
        }

        /** Runs the main looper (see [await]) until [done] holds; OkHttp answers arrive meanwhile. */
        fun runUntil(what: String, stepMs: Long = 50, timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.nanoTime() + timeoutMs * 1_000_000
            while (System.nanoTime() < end) {
                runMain(stepMs)
                if (done()) return
                Thread.sleep(20)
            }
            fail("timed out waiting for $what")
        }
    }
}
