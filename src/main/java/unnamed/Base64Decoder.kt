package unnamed

import android.util.Base64

/**
 * Base64 解码
 */
object Base64Decoder {

    fun decode(s: String): ByteArray = Base64.decode(normalize(s), Base64.DEFAULT)

    /**
     * Cleans Base64 text for decoding: drops whitespace and line breaks, turns the URL-safe '-' and
     * '_' into '+' and '/', and restores the '=' padding.
     */
    fun normalize(s: String): String {
        val text = s.replace(Regex("\\s"), "").replace('-', '+').replace('_', '/')
        val pad = (4 - text.length % 4) % 4
        return text + "=".repeat(pad)
    }
}
