/*
 * Stand-in for the school gateway (the server behind Api().HOST and the app's other hosts), which can't be had here
 * and would outgrow all its callers: a plain HTTP server on 127.0.0.1 (the JDK's) that lets the app's code run.
 * Each path under /app-gateway/ answers in the app's envelope {"code":200,"msg":"ok","data":…}, where data is what a
 * caller put in for that path, else the JSON file for that path in the data folder (data/<path>.json), else the path
 * answers 404. Paths of the app's other hosts (sent here too) answer only what a caller put in, as it is. Every request
 * is kept and printed as the gateway reads it, the request encoding taken off.
 */
package gateway

import com.sun.net.httpserver.HttpContext
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import unnamed.CommandCipher
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class GatewayStandIn(private val dataDir: File = File("stubs/gateway/data")) {

    /** One request as the gateway reads it: [path] without "/app-gateway/", [query] and [body] decoded. */
    class Request(val method: String, val path: String, val query: String, val headers: Map<String, String>, val body: String) {
        override fun toString() = "$method $path" + (if (query.isEmpty()) "" else "?$query") + (if (body.isEmpty()) "" else " $body")
    }

    private class Answer(val status: Int, val body: String)

    private val answers = ConcurrentHashMap<String, Answer>()
    val requests = CopyOnWriteArrayList<Request>()
    private var server: HttpServer? = null
    private var context: HttpContext? = null

    /** Answers [path] (below /app-gateway/; another host's path with its leading "/") with the envelope around [data], a JSON text. */
    fun answer(path: String, data: String, code: Int = 200, msg: String = "ok") {
        answers[path] = Answer(200, "{\"code\":$code,\"msg\":${quote(msg)},\"data\":$data}")
    }

    /** Answers [path] with HTTP [status] and [body] as they are (a server error, a download). */
    fun answerRaw(path: String, status: Int, body: String = "") {
        answers[path] = Answer(status, body)
    }

    /**
     * Starts on [port] of 127.0.0.1 (0: a free one) and points the app's hosts (system property api.host) at it. A port
     * that an earlier stand-in of this run opened is taken over: it stays open, since the app keeps hosts it read once.
     */
    fun start(port: Int = 0): GatewayStandIn {
        val http = (if (port == 0) null else servers[port])?.apply { runCatching { removeContext("/") } }
            ?: HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                executor = Executors.newCachedThreadPool { Thread(it, "gateway").apply { isDaemon = true } }
                start()
                servers[address.port] = this
            }
        context = http.createContext("/") { exchange ->
            exchange.use { runCatching { handle(it) }.onFailure { e -> println("gateway: failed to answer: $e") } }
        }
        server = http
        System.setProperty("api.host", "http://127.0.0.1:${http.address.port}")
        return this
    }

    val port: Int get() = server!!.address.port

    /** Stops answering; the port stays open for the next stand-in of this run (see [start]). */
    fun stop() {
        System.clearProperty("api.host")
        runCatching { server?.removeContext(context) }
    }

    private companion object {
        val servers = HashMap<Int, HttpServer>()
    }

    private fun handle(exchange: HttpExchange) {
        val full = exchange.requestURI.rawPath
        val path = full.removePrefix("/app-gateway/")
        val rawQuery = exchange.requestURI.rawQuery ?: ""
        val query = plain(decode(rawQuery))
        val bytes = exchange.requestBody.readBytes()
        val multipart = exchange.requestHeaders.getFirst("Content-Type")?.startsWith("multipart") == true
        val body = if (multipart) "(${bytes.size} bytes of form data)" else plain(String(bytes, Charsets.UTF_8))
        val headers = exchange.requestHeaders.mapValues { it.value.firstOrNull() ?: "" }
        val request = Request(exchange.requestMethod, path, query, headers, body)
        requests.add(request)
        println("gateway: $request")
        val file = File(dataDir, "$path.json")
        val answer = answers[path]
            ?: if (full.startsWith("/app-gateway/") && file.isFile) Answer(200, "{\"code\":200,\"msg\":\"ok\",\"data\":${file.readText()}}")
            else Answer(404, "")
        val out = answer.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json;charset=UTF-8")
        exchange.sendResponseHeaders(answer.status, if (out.isEmpty()) -1 else out.size.toLong())
        if (out.isNotEmpty()) exchange.responseBody.write(out)
    }

    /** A query as sent: percent-encoded UTF-8, or single bytes (Latin-1) where that isn't UTF-8. */
    private fun decode(raw: String): String =
        URLDecoder.decode(raw, "UTF-8").takeIf { '\uFFFD' !in it } ?: URLDecoder.decode(raw, "ISO-8859-1")

    /** Takes the request encoding off: encoded text starts with two key characters (codes 0 to 10) giving the shift. */
    private fun plain(sent: String): String =
        if (sent.length >= 2 && sent[0].code <= 10 && sent[1].code <= 10) CommandCipher().unshiftChars(sent.substring(2), sent[0] - sent[1])
        else sent

    private fun quote(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
