/*
 * Replaces responses with canned JSON for requests whose path matches a registered key, and passes
 * all other calls through unchanged.
 */
package com.zendeza.android.common_lib.net.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class MockInterceptor : Interceptor {
    companion object {
        private val mocks = mutableMapOf<String, String>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Picks the first key, in insertion order, that occurs anywhere in the encoded path.
        val key = mocks.keys.find {
            request.url.encodedPath.contains(it)
        }
        return if (key != null) {
            val mockJson = mocks[key]!!
            // The real request still runs; its status is forced to 200 and its body replaced,
            // while other headers are kept.
            chain.proceed(request)
                .newBuilder()
                .code(200)
                .body(mockJson.toResponseBody("application/json".toMediaType()))
                .build()
        } else {
            chain.proceed(request)
        }
    }
}
