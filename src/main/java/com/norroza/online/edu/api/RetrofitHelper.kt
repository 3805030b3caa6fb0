/*
 * Holds three Retrofit service proxies, created once when the object is first used, each from its
 * own builder on the same host and token supplier.
 */
package com.norroza.online.edu.api

import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.RetrofitUtils
import unnamed.EvaluationApi2
import unnamed.QuesBankApi
import unnamed.ReviewApi

//使用Retrofit构造网络请求
object RetrofitHelper {

    /**
     * Falls back to an empty token when there is no application instance or its token is null.
     */
    val apiService: ReviewApi = RetrofitUtils.getRetrofitBuilder(Api().HOST) { MyApplication.getInstance()?.token ?: "" }
            .build().create(ReviewApi::class.java)

    val stuEvaluationApi: EvaluationApi2 = RetrofitUtils.getRetrofitBuilder(Api().HOST) { MyApplication.getInstance()?.token ?: "" }
            .build().create(EvaluationApi2::class.java)

    val quesBankService: QuesBankApi = RetrofitUtils.getRetrofitBuilder(Api().HOST) { MyApplication.getInstance()?.token ?: "" }
            .build().create(QuesBankApi::class.java)

}
