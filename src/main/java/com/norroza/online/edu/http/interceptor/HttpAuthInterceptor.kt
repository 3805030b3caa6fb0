/*
 * Adds auth, content-type, language and referer headers to each outgoing request, then passes it
 * on down the chain. The token lambda runs on every request, so a new token is used without
 * rebuilding the client. The language falls back to zh-CN when the application instance or its
 * language is null.
 */
package com.norroza.online.edu.http.interceptor

import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import unnamed.CommandCipher

class HttpAuthInterceptor(private val token: () -> String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // header() replaces any earlier value, while addHeader() appends, so Refererl and Referer
        // can carry more than one value.
        val newRequest = original.newBuilder()
            .header("Authorization", token())
            .header("Content-Type", "application/json")
            .addHeader("Refererl", CommandCipher().buildToken())
            .addHeader("Referer", Api().gethost())
            .header("lang", MyApplication.getInstance()?.language ?: "zh-CN")
            .build()
        return chain.proceed(newRequest)
    }
}
