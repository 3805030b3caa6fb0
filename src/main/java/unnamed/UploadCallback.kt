/*
 * Upload outcome callback: a result string, or an error code with optional message.
 */
package unnamed

interface UploadCallback {

    fun uploadResult(res: String)

    fun uploadErr(code: Int, ex: String?)
}
