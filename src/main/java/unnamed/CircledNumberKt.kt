package unnamed

/**
 * 整形数字 到 符号
 */

/**
 * 将 Int 转换为 Unicode 带圈数字
 */
fun Int.toCircledNumber(): String = when {
    // Only 1–50 have circled glyphs; anything else renders as text, e.g. 51 → "(51)".
    this < 1 -> "($this)"
    this <= 20 -> String(Character.toChars(0x2460 + this - 1))
    // 21-35: ㉑-㉟
    this <= 35 -> String(Character.toChars(0x3250 + this - 20))
    // 36-50: ㊱-㊿
    this <= 50 -> String(Character.toChars(0x32B0 + this - 35))
    else -> "($this)"
}
