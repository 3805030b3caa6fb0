/*
 * Adds a launch extension for lifecycle owners that runs a block on the main thread within
 * lifecycleScope. An inline exception handler calls the caller's callback, logs the error and
 * shows a toast.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.norroza.online.edu.http.converter.showErrorMsg
import kotlin.KotlinNullPointerException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * activity 扩展协程
 */
fun LifecycleOwner.launch(
    onError: ((Throwable) -> Unit)? = null, block: suspend CoroutineScope.() -> Unit
): Job {
    // Keyed by CoroutineExceptionHandler, so launch uses it for exceptions the block does not
    // catch. Cancellation is not routed to it.
    val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            onError?.invoke(exception)
            LogUtil.error("CoroutineException", exception.message ?: exception.toString())
            ToastUtils.showToast(
                if (exception is KotlinNullPointerException) "404 NOT_FOUND"
                else exception.showErrorMsg()
            )
        }
    }
    // lifecycleScope cancels the job when the owner is destroyed. The returned Job also lets
    // callers cancel it earlier.
    return lifecycleScope.launch(Dispatchers.Main + exceptionHandler) {
        block()
    }
}
