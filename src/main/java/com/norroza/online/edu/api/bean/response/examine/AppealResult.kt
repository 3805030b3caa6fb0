package com.norroza.online.edu.api.bean.response.examine

/**
 * 考评申诉Bean
 */
class AppealResult {
    /**
     * 申诉时间
     */
    var appealTime: Long? = null

    /**
     * 考评期id
     */
    var assessPeriodId: Int? = null

    /**
     * 审核状态
     */
    var auditState: Int? = null

    /**
     * 审核时间
     */
    var auditTime: Long? = null

    /**
     * 审核人
     */
    var auditUser: Long? = null

    /**
     * 审核不通过原因
     */
    var noPassReason: String? = null

    /**
     * 状态
     */
    var state: Int = 1

    /**
     * id
     */
    var id: Long? = null

    /**
     * 文件名称/如：申诉意见表
     */
    var fileName: String? = null

    /**
     * 文件地址
     */
    var fileUrl: String? = null

    /**
     * 申诉意见
     */
    var appealReason: String? = null

    /**
     * 考评等级结果id
     */
    var assessQuotaResultId: Int? = null


}
