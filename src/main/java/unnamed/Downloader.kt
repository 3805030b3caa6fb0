package unnamed

/**
 * 文件下载：把 url 的内容写到本地文件，结果通过 Callback 回调
 */
interface Downloader {

    fun download(url: String, destinationPath: String)

    interface Callback {
        fun onSuccess(url: String?, destinationPath: String?)

        fun onFailure(e: Exception?)

        /** progress: bytes written so far; total: content length, or -1 when unknown. */
        fun onProgressUpdate(progress: Int, total: Int)
    }
}
