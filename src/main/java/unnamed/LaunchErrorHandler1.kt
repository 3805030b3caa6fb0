/*
 * Handles uncaught coroutine exceptions by running an optional callback, logging the error and
 * showing a toast.
 */
package unnamed

import com.norroza.online.edu.http.converter.showErrorMsg
import kotlin.KotlinNullPointerException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Registered under the key passed to the constructor, so it replaces any element with that key in
 * a coroutine context.
 */
class LaunchErrorHandler1(
    key: CoroutineContext.Key<*>,
    private val onError: ((Throwable) -> Unit)?
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        onError?.invoke(exception)
        // Logs the message, or exception.toString() if the message is null.
        LogUtil.error("CoroutineException", exception.message ?: exception.toString())
        // A KotlinNullPointerException shows "404 NOT_FOUND"; every other exception shows
        // showErrorMsg() text.
        ToastUtils.showToast(
            if (exception is KotlinNullPointerException) "404 NOT_FOUND"
            else exception.showErrorMsg()
        )
    }
}
