/*
 * Coroutine exception handler that calls an optional callback, logs the failure, then toasts a
 * message.
 */
package unnamed

import com.norroza.online.edu.http.converter.showErrorMsg
import kotlin.KotlinNullPointerException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LaunchErrorHandler3(
    key: CoroutineContext.Key<*>,
    private val onError: ((Throwable) -> Unit)?
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The callback runs before logging and the toast, so it sees the exception first.
        onError?.invoke(exception)
        LogUtil.error("CoroutineException", exception.message ?: exception.toString())
        // A KotlinNullPointerException maps to the fixed text "404 NOT_FOUND"; others use
        // showErrorMsg().
        ToastUtils.showToast(
            if (exception is KotlinNullPointerException) "404 NOT_FOUND"
            else exception.showErrorMsg()
        )
    }
}
