package com.norroza.online.edu.api.bean.response.examine

/**
 * 考评申诉文件返回类
 */
class AppealFiles {
    /**
     * 文件名称
     */
    var fileName: String? = null

    /**
     * 文件路径
     */
    var filePath: String? = null
}
