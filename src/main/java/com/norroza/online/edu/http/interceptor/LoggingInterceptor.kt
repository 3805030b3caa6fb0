/*
 * Rewrites each outgoing request, logs it, then logs the response. JSON bodies are first read into
 * postParam for the log. POST requests with JSON bodies are then wrapped in EncryptedRequestBody
 * and sent as text/plain. A request with query parameters has its whole query replaced by one
 * encoded, percent-escaped value. After the call, up to 10 MiB of the response is peeked,
 * pretty-printed by format and logged with the elapsed time, and the caller's response body is
 * left unread.
 */
package com.norroza.online.edu.http.interceptor

import android.annotation.SuppressLint
import com.norroza.online.edu.utils.GsonUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import unnamed.AppConfig
import unnamed.CommandCipher
import unnamed.LogUtil

class LoggingInterceptor : Interceptor {
    companion object {
    /**
     * 格式化Json字符串
     * @param mJson 待格式化json字符串
     * @return         格式化后字符串
     */
    fun format(mJson: String): String? {
        // Indents by character, not by parsing. For example, {"a":1,"b":[2]} becomes {, then
        // "a":1, and "b":[ at four spaces, then 2 at eight, then ] at four and } at zero, each on
        // its own line.
        val json = StringBuilder()
        var indent = 0
        // An empty input gives null, which String.format in intercept prints as "null".
        if (mJson == "") {
            return null
        }
        for (i in 0 until mJson.length) {
            val currentChar = mJson[i]
            when (currentChar) {
                '{', '[' -> {
                    indent += 4
                    json.append(currentChar).append("\n").append(generateBlank(indent))
                }

                '}', ']' -> {
                    indent -= 4
                    json.append("\n").append(generateBlank(indent)).append(currentChar)
                }

                ',' -> json.append(currentChar).append("\n").append(generateBlank(indent))
                else -> json.append(currentChar)
            }
        }
        return json.toString()
    }

    /**
     * Returns an empty string for zero or a negative count, so unbalanced closers just lose their
     * indentation.
     */
    private fun generateBlank(num: Int): String {
        val sb = StringBuilder()
        for (i in 0 until num) {
            sb.append(" ")
        }
        return sb.toString()
    }
    }

    @SuppressLint("DefaultLocale")
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // The start time is taken before the rewriting, and the body is encrypted during
        // chain.proceed, so the logged time includes encryption as well as the network call.
        val t1 = System.nanoTime()
        var postParam = ""
        val requestBody = request.body
        if (requestBody != null) {
            // A null content type turns into the text "null" here, so such a body is neither
            // logged nor wrapped.
            if (requestBody.contentType().toString().contains("json")) {
                val buffer = Buffer()
                // Writing the body into a buffer reads it once for the log, and it is written
                // again when the request is sent.
                requestBody.writeTo(buffer)
                postParam = buffer.readUtf8()
            }

            // Only POST is wrapped, so a PUT with a JSON body is logged but sent unchanged.
            if (request.method == "POST" && requestBody.contentType().toString().contains("json")) {
                val encryptedRequestBody = EncryptedRequestBody(requestBody)
                request = request.newBuilder()
                    .method(request.method, encryptedRequestBody)
                    .header("Content-Type", "text/plain")
                    .addHeader("Refererl", CommandCipher().buildToken())
                    .build()
            }
        }

        if (request.url.queryParameterNames.isNotEmpty()) {
            val oldUrl = request.url.toString()
            // The whole query after ?, for example a=1&b=2, is passed through the format and the
            // cipher as one string.
            val oldParam = oldUrl.substringAfter("?")
            LogUtil.error("""get url->""", "old url $oldUrl \nold param $oldParam")
            val cipher = CommandCipher()
            val newValue = cipher.encode(AppConfig.bucketNameFormat.format(oldParam))
            // Escaping is needed because encodedQuery() takes already-escaped text.
            val encodedValue = percentEncodeLatin1(newValue)
            // encodedQuery() replaces every original parameter, so the server receives only the
            // single encoded value.
            val newUrl = request.url.newBuilder()
                .encodedQuery(encodedValue)
                .build()
            LogUtil.error("""get url->""", "new url $newUrl")
            request = request.newBuilder()
                .url(newUrl)
                .addHeader("Refererl", CommandCipher().buildToken())
                .header("Content-Type", "text/plain,application/x-www-form-urlencoded,*/*")
                .build()
        }

        LogUtil.info("\n请求URL------" +
                request.url +
                "\n请求头------" +
                GsonUtil.toJson(request.headers) +
                "\n$postParam"
        )
        val proceed = chain.proceed(request)
        val t2 = System.nanoTime()
        // peekBody copies up to 10,485,760 bytes without consuming the response, so the caller can
        // still read the body.
        val body = proceed.peekBody(1024L * 1024L * 10L)
        LogUtil.info(
            String.format(
                "\n响应URL-------: %s \n 响应数据------%s \n 请求用时--------%.1fms \n %s",
                proceed.request.url,
                format(body.string()),
                (t2 - t1) / 1e6,
                GsonUtil.toJson(proceed.headers)
            )
        )
        return proceed
    }

    /**
     * Letters, digits and - _ . ~ pass through unchanged. Every other character becomes %XX from
     * its low 8 bits, so = gives %3D and é (0xE9) gives %E9.
     */
    private fun percentEncodeLatin1(input: String): String {
        // The capacity is three times the length because each character expands to at most three
        // characters.
        val sb = StringBuilder(input.length * 3)
        for (char in input) {  // 遍历字符串中的每个字符
            val byteValue = char.code and 0xFF // 取字符的低8位作为无符号字节
            // 判断是否为不需要编码的字符
            if (char in 'A'..'Z' || char in 'a'..'z' || char in '0'..'9' || char == '-' || char == '_' || char == '.' || char == '~') {
                sb.append(char)  // 不需要编码的字符直接添加
            } else {
                // 将字符转换为百分号编码
                sb.append(String.format("%%%02X", byteValue))
            }
        }
        return sb.toString()
    }

    /**
     * Encryption happens inside writeTo, so the whole original body is read into memory and
     * encoded again every time this body is written.
     */
    class EncryptedRequestBody(private val originalBody: RequestBody) : RequestBody() {
        override fun contentType(): MediaType? {
            return originalBody.contentType()
        }
        override fun writeTo(sink: BufferedSink) {
            val buffer = Buffer()
            originalBody.writeTo(buffer)
            val postParam = buffer.readUtf8()

            // 加密 postParam
            val cipher = CommandCipher()

            val encryptedString = cipher.encode(AppConfig.bucketNameFormat.format(postParam))

            sink.writeUtf8(encryptedString)
        }
        override fun contentLength(): Long {
            // With a length of -1, OkHttp sends the body chunked instead of with a Content-Length,
            // because the encoded size is only known after writing.
            return -1 // Indicate that the content length is unknown
        }
    }

}
