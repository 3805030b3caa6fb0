/*
 * Adapts a Retrofit Call into a LiveData that sends the request when the LiveData first gains an
 * active observer. On success it posts the response body. On failure it builds a BaseResp with
 * code 400 and a message from showErrorMsg, serializes it to JSON and parses that back as
 * responseType, so observers receive the declared type in both cases.
 */
package com.norroza.online.edu.http.converter

import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.utils.GsonUtil
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/**
 * 适配Retrofit与LiveData之间的转换
 */
class LiveDataCallAdapter<T>(private val responseType: Type) : CallAdapter<T, LiveData<T>> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<T>): LiveData<T> {
        return object : LiveData<T>() {
            private val started = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                // compareAndSet lets enqueue run only once per LiveData, so onActive firing again
                // after observers return does not resend the request.
                if (started.compareAndSet(false, true)) { // 只调用唯一的一次
                    call.enqueue(object : Callback<T> {

                        override fun onFailure(call: Call<T>, t: Throwable) {
                            val res = BaseResp()
                            res.setCode(400)
                            res.setMsg(t.showErrorMsg())
                            val bytes = GsonUtil.toJson(res).toByteArray(Charsets.UTF_8)
                            val reader = InputStreamReader(bytes.inputStream(), Charset.forName("utf-8"))
                            val jsonReader = Gson().newJsonReader(reader)
                            // Reading the JSON with an adapter for responseType fills whichever of
                            // its fields match the serialized BaseResp ones.
                            val adapter = Gson().getAdapter(TypeToken.get(responseType))
                            val failureValue = adapter.read(jsonReader)
                            postValue(failureValue as T)
                        }

                        override fun onResponse(call: Call<T>, response: Response<T>) {
                            // Retrofit gives a null body for non-2xx responses, so observers can
                            // receive null.
                            postValue(response.body())
                        }
                    })
                }
            }
        }
    }
}
