package unnamed

import android.util.Base64

/**
 * Base64 编码（标准字母表，不换行）
 */
object Base64Encoder {

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
