/*
 * Registers a Retrofit call adapter that wraps each Call so that failures reach the caller's
 * onResponse instead of onFailure. The factory takes the Call's type argument, BaseAdapter wraps
 * the call in a BaseCall, and BaseCall reports a failure as a success holding a new instance of
 * the response class, with msg and code set by reflection.
 */
package com.norroza.online.edu.http.converter

import com.norroza.online.edu.http.BaseResp
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import unnamed.LogUtil

/**
 * 适配Retrofit的请求异常拦截
 */
class ResponseCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Return types other than Call throw an Error instead of returning null, so no later
        // factory is tried.
        if (Call::class.java != getRawType(returnType)) throw Error("ResponseCallAdapterFactory")
        // For Call<Foo>, this yields Foo, which becomes both the response type and the class
        // instantiated on failure.
        val argument = getParameterUpperBound(0, returnType as ParameterizedType)
        return BaseAdapter(argument)
    }

    inner class BaseAdapter(private val type: Type) : CallAdapter<Type, Call<Type>> {

        override fun responseType(): Type {
            return type
        }

        override fun adapt(call: Call<Type>): Call<Type> {
            val cls = getRawType(type)
            return BaseCall(call, cls)
        }

    }
    class BaseCall<T>(val proxy: Call<T>, val type: Class<*>) : Call<T> {
        override fun enqueue(callback: Callback<T>) {
            proxy.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Response.success also wraps HTTP error statuses, whose body Retrofit leaves
                    // null.
                    callback.onResponse(this@BaseCall, Response.success(response.body()))
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    var message = t.showErrorMsg()
                    // This needs a public no-argument constructor, and it runs outside
                    // runCatching.
                    val instance = type.newInstance()
                    // BaseResp的子类，msg和code字段声明在父类中
                    val fieldOwner = if(BaseResp::class.java.isAssignableFrom(type)) type.superclass else type
                    // A reflection error such as a missing field is only logged, and the instance
                    // is delivered with whatever fields were already set.
                    runCatching {
                        val msg = fieldOwner.getDeclaredField("msg")
                        msg.isAccessible = true
                        msg.set(instance, message)
                        val code = fieldOwner.getDeclaredField("code")
                        code.isAccessible = true
                        // code is set as a number or a String to match the declared field type.
                        when (code.type) {
                            Int::class.javaPrimitiveType, Int::class.javaObjectType -> code.set(instance, 400)
                            Long::class.javaPrimitiveType, Long::class.javaObjectType -> code.set(instance, 400L)
                            else -> code.set(instance, "400")
                        }

                    }.onFailure {
                        LogUtil.error("ResponseCallAdapterFactory 1", it.localizedMessage)
                    }
                    callback.onResponse(this@BaseCall, Response.success(instance as T))

                }

            })
        }



        override fun execute(): Response<T> {
            TODO()
        }

        /**
         * Clones the underlying call and keeps the same response class, so the copy can be
         * enqueued anew.
         */
        override fun clone(): BaseCall<T> {
            return BaseCall(proxy.clone(), type)
        }

        override fun request(): Request {
            return proxy.request()
        }

        override fun isExecuted(): Boolean {
            return proxy.isExecuted
        }

        override fun cancel() {
            proxy.cancel()
        }

        override fun isCanceled(): Boolean {
            return proxy.isCanceled
        }
    }
}
