package com.norroza.online.edu.http

import com.norroza.online.edu.http.interceptor.HttpAuthInterceptor
import com.norroza.online.edu.http.interceptor.LoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.AppConfig

/**
 * Retrofit builder on one host. token is read for every request by HttpAuthInterceptor; as in
 * OkHttpUtil, bodies and queries are encoded (LoggingInterceptor) only while AppConfig.flagEnabled.
 */
object RetrofitUtils {
    private const val TIMEOUT = 30L

    fun getRetrofitBuilder(baseUrl: String, token: () -> String): Retrofit.Builder {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(HttpAuthInterceptor(token))
        if (AppConfig.flagEnabled) {
            builder.addInterceptor(LoggingInterceptor())
        }
        val client = builder.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
    }
}
