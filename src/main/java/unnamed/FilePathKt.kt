package unnamed

import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.utils.FileUtil
import java.net.URLDecoder
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.select.NodeVisitor

/**
 * 文件 - 路径 - 类型
 */


/**
 * @description: 时间戳
 */
fun String.format2Long(format:String): Long = DateUtils.parseDate(this , format)


/**
 * 本地路径
 * 注意：不适用于在线加载
 */
fun String.isLocalPath(): Boolean = FileUtil().isLocalPath(this)

/**
 * 云端路径
 * 注意：特殊地址无法判断，需增补方法/修改
 */
fun String.isServerPath(): Boolean = this.contains("http")


/**
 * 私有云地址路径
 * 注意：特殊地址无法判断，需增补方法/修改
 */
fun String.isPrivateSeverPath(): Boolean {
    // Plain substring checks: any URL containing one of these bucket markers anywhere counts as
    // private.
    return this.contains(AppConfig.OSS_PRIVATE) || this.contains(AppConfig.OSS_CLOUD) || this.contains("files-1.obs") ||
            this.contains(AppConfig.OSS_PRIVATE_BUCKET_v2) || this.contains(AppConfig.OSS_CLOUD_BUCKET_v2) || this.contains(AppConfig.OSS_2_OBS_BUCKET_v2)
}

/**
 * 私有云OSS V1 -文件路径
 */
fun String.isPrivateOSS(): Boolean {
    return this.contains(AppConfig.OSS_PRIVATE) || this.contains(AppConfig.OSS_CLOUD)
}

/**
 * 私有云OSS V2 -文件路径
 */
fun String.isPrivateOSS_v2(): Boolean {
    return this.contains(AppConfig.OSS_PRIVATE_BUCKET_v2)
}
/**
 * 私有云网盘 V2 -文件路径
 */
fun String.isPrivateCloud_v2(): Boolean {
    return this.contains(AppConfig.OSS_CLOUD_BUCKET_v2)
}

/**
 * 私有云OBS-文件路径
 */
fun String.isPrivateOBS(): Boolean {
    return this.contains("files-1.obs")
}


/**
 * 私有云网盘OSS-1 -文件路径
 */
fun String.isPrivateCloud(): Boolean {
    return this.contains(AppConfig.OSS_CLOUD)
}

/**
 * 若为私有云/云盘地址且未签名，则本地签名后返回 URL；否则返回解码后的 URL。
 */
fun String.privateSign(): String {
    // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed '%'
    // sequence. The result is decoded even when no signing happens.
    val url = URLDecoder.decode(this, "utf-8")
    // A URL already containing "Signature" is treated as signed and is not signed again.
    return if (url.isPrivateSeverPath() && !url.contains("Signature")) {
        AsyncOSSUtil().ossLocalSign(url)
    } else {
        url
    }
}


/**
 * 本地图片
 * 注意：不适用于在线加载
 */
fun String.isPicture(): Boolean = FileUtil().isImage(this)


/**
 * 本地音频
 * 注意：不适用于在线加载
 */
fun String.isAudio(): Boolean = FileUtil().isAudio(this)


/**
 * 本地压缩包
 * 注意：不适用于在线加载
 */
fun String.isZip(): Boolean = FileUtil().isZip(this)
/**
 * 本地文档
 * 注意：不适用于在线加载
 */
fun String.isDocument(): Boolean = FileUtil().isDocument(this)



/*====================非url，而在路径之前的多媒体封装===============================*/



/**
 * 剥离 HTML 中所有图片、音频、视频、文件引用，仅保留文本正文。
 * 适用于需要将题目/选项内容以生硬文本形式直接展示的场景（如移动端）。
 *
 * 当前覆盖的标签/属性（可集中维护）：
 * - 图片: <img> / <picture> / <source[type^=image]>
 * - 音频: <audio> / <source[type^=audio]>
 * - 视频: <video> / <source[type^=video]>
 * - 通用嵌入: <embed> / <object> / <iframe[src]>（常见 pdf/doc/office viewer）
 * - 文件下载链接: <a[download]> / <a[href] with file suffix>（可通过代码扩展 suffix 列表）
 *
 * 未来新增格式/标签时，请在本方法的选择器区域添加新的标签名即可，无需改调用处。
 *
 * @param selectors 要移除的 CSS 选择器列表。
 * @return 去除标签后的纯文本，首尾空白已剔除。
 */
fun String.removeMediaAndFileTags(
    selectors: List<String> = listOf(
        // 图片
        "img", "picture", "source[type^=image]",
        // 音频
        "audio", "source[type^=audio]",
        // 视频
        "video", "source[type^=video]",
        // 通用嵌入/文档（pdf、doc 等常见 viewer）
        "embed", "object", "iframe[src$='.pdf'], iframe[src*='viewer']",
        // 文件下载链接（常见后缀 + download 属性）
        "a[download]", "a[href$='.pdf']", "a[href$='.doc']", "a[href$='.docx']",
        "a[href$='.xls']", "a[href$='.xlsx']", "a[href$='.ppt']", "a[href$='.pptx']",
        "a[href$='.zip']", "a[href$='.rar']", "a[href$='.7z']", "a[href$='.txt']",
        "a[href$='.csv']", "a[href$='.apk']", "a[href$='.exe']",
        // 自定义 data 属性或 class（如后端标记的附件）
        "[data-file]", ".file-attachment", ".media-embed"
    )
): String {
    // Blank input is returned as is, untrimmed, e.g. "  " stays "  ".
    if (this.isBlank()) return this

    val doc = Jsoup.parseBodyFragment(this)

    // Media is removed before the paragraph pass, so paragraphs that only held media turn empty
    // and get dropped too.
    selectors.forEach { selector ->
        doc.select(selector).remove()
    }

    // 删除“空行/空段落”：仅包含空白或 &nbsp; 的 <p>
    val paragraphs = doc.select("p")
    // Reverse document order handles descendants first, so an inner removal can leave its parent
    // childless and removable.
    paragraphs.reversed().forEach { p ->
        if (isBlankParagraph(p)) {
            p.remove()
        }
    }

    // 将连续空格、制表符、换行等规整为单个空格，保证输出紧凑且只含文本语义
    val body = doc.body()
    body?.traverse(object : NodeVisitor {
        override fun head(node: Node, depth: Int) {
            if (node is TextNode) {
                val whole = node.wholeText
                // Non-breaking spaces are not in this class and survive this step.
                val squashed = whole.replace(Regex("[\\t\\n\\r\\f ]+"), " ")
                if (squashed != whole) {
                    node.text(squashed)
                }
            }
        }
        override fun tail(node: Node, depth: Int) {}
    })

    // 返回纯文本（text 语义），并剔除首尾空白
    return body?.text()?.trim() ?: ""
}

/**
 * 判断段落是否为“空行”：
 * - 自身文本去首尾空白后为空（仅含 &nbsp; 的段落也算）
 * - 无子元素
 */
private fun isBlankParagraph(p: Element): Boolean {
    val textOnly = p.ownText()
    // ownText ignores child text, but any child element, even <br>, keeps the paragraph.
    if (textOnly.trim().isBlank() && p.children().size == 0) {
        return true
    }
    return false
}
