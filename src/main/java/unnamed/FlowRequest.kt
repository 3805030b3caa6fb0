/*
 * Turns a suspending call that returns NormalResp into a cold Flow emitting one response, with
 * optional hooks run when collection starts and ends. requestFlowWithMessage lets failures reach
 * the collector and passes the error message to its completion hook, while requestFlow emits a
 * NormalResp built from the failure instead. checkResponse then reacts to the response code.
 */
package unnamed

import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.NormalResp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import org.json.JSONException
import retrofit2.HttpException

fun <T> requestFlowWithMessage(
    requestBlock: suspend () -> NormalResp<T>,
    startCallback: (() -> Unit)? = null,
    completeCallback: ((String?) -> Unit)? = null
): Flow<NormalResp<T>> {
    // flowOn moves everything above it, meaning the request and both hooks, to the IO dispatcher;
    // the completion hook gets null on success.
    return flow { emit(requestBlock()) }
        .onStart { startCallback?.invoke() }
        .onCompletion { completeCallback?.invoke(it?.message) }
        .flowOn(Dispatchers.IO)
}

fun <T> requestFlow(
    requestBlock: suspend () -> NormalResp<T>,
    startCallback: (() -> Unit)? = null,
    completeCallback: (() -> Unit)? = null
): Flow<NormalResp<T>> {
    // Without flowOn, the request runs in the collector's own context.
    return flow {
        try {
            emit(requestBlock())
        } catch (e: IOException) {
            LogUtil.error("Network error in launchFlow2", e.message)
            // Each failure is logged and wrapped, so the collector still receives one NormalResp.
            emit(NormalResp(e))
        } catch (e: HttpException) {
            LogUtil.error("HTTP error in launchFlow2", e.message)
            emit(NormalResp(e))
        } catch (e: JSONException) {
            LogUtil.error("Parse error in launchFlow2", e.message)
            emit(NormalResp(e))
        } catch (e: Exception) {
            LogUtil.error("Unexpected error in launchFlow2", e.message)
            emit(NormalResp(e))
        }
    }
        .onStart { startCallback?.invoke() }
        .onCompletion { completeCallback?.invoke() }
}

/** A 401 response clears the login; any other non-200 response shows its message. */
fun checkResponse(res: NormalResp<*>) {
    when (res.code) {
        "200" -> {}
        "401" -> {
            MyApplication.getInstance()?.clearLogin()
        }

        else -> ToastUtils.showToast(res.msg.toString())
    }
}
