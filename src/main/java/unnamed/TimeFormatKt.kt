package unnamed

/**
 * 时间戳 -> 格式化时间
 */


/**
 * @description: yyyy-MM-dd HH:mm:ss
 */
fun Long.toFullDateTime(): String =
    DateUtils.formatTimestamp(this, "yyyy-MM-dd HH:mm:ss")

/**
 * @description: yyyy-MM-dd HH:mm
 */
fun Long.toDateHourMinute(): String =
    DateUtils.formatTimestamp(this, "yyyy-MM-dd HH:mm")

/**
 * @description: yyyy-MM-dd
 */
fun Long.toDateOnly(): String =
    DateUtils.formatTimestamp(this, "yyyy-MM-dd")

/**
 * @description: HH:mm:ss
 */
fun Long.toTimeOnly(): String =
    DateUtils.formatTimestamp(this, "HH:mm:ss")

/**
 * @description: HH:mm:ss yyyy-MM-dd
 */
fun Long.toTimeThenDate(): String =
    DateUtils.formatTimestamp(this, "HH:mm:ss yyyy-MM-dd")

/**
 * @description: 任意格式
 */
fun Long.formatTimestamp(format: String): String =
    DateUtils.formatTimestamp(this, format)
