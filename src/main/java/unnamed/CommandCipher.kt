/*
 * Obscures strings by moving each character's code point by a fixed amount. shiftChars and
 * unshiftChars move by a caller-given shift in opposite directions, so one undoes the other.
 * encode picks two random key chars, puts them in front of the text and shifts the text by their
 * difference through applyOffset. buildToken makes a separate random four-char URL-encoded string,
 * and no state is kept between calls.
 */
package unnamed

import java.net.URLEncoder

class CommandCipher{

    /**
     * 将command逐个字符右移shift位
     */
    fun shiftChars(command: String, shift: Int): String {
        val interChars = command.toCharArray()
        val partBuilder = StringBuilder()
        interChars.forEach {
            // Char plus Int yields a Char, so 'a' with shift 1 appends 'b'.
            partBuilder.append(it + shift)
        }
        return partBuilder.toString()
    }

    /**
     * 将command逐个字符左移shift位
     */
    fun unshiftChars(command: String, shift: Int): String {
        val interChars = command.toCharArray()
        val partBuilder = StringBuilder()
        interChars.forEach {
            partBuilder.append(it - shift)
        }
        return partBuilder.toString()
    }

    /**
     * 生成key并对value编码，较大的key字符在前，两个key字符作为结果的前缀
     */
    fun encode(value: String): String {
        val keys = getKeyChars()
        // Putting the larger key first keeps the shift positive: keys with codes 3 and 7 give the
        // prefix chars 7 then 3, and every char moves up by 4.
        val res = if (keys[0] > keys[1]) {
            "${keys[0]}${keys[1]}${applyOffset(value, keys[0], keys[1])}"
        } else {
            "${keys[1]}${keys[0]}${applyOffset(value, keys[1], keys[0])}"
        }
        LogUtil.error("encode=$res")
        return res
    }

    /**
     * 生成由两个字符组成的key
     */
    fun getKeyChars(): CharArray {
        val nums = MiscUtils.randomUniqueNumbers(0, 10, 2)
        return charArrayOf(nums[0].toChar(), nums[1].toChar())
    }

    /**
     * 对字符串中的每个字符应用一个偏移量。
     * @param str 输入的字符串。
     * @param plus 第一个字符，用于计算加法偏移。
     * @param minus 第二个字符，用于计算减法偏移。
     * @return 应用偏移量后的新字符串。
     */
    fun applyOffset(str: String, plus: Char, minus: Char): String {
        val chars = str.toCharArray() // 将字符串转换为字符数组

        // 定义一个 lambda 函数来计算每个字符的偏移量
        val offset = { c: Char ->
            val index = c.code // 获取字符的编码值
            (index + plus.code - minus.code).toChar()
        }

        // 遍历字符数组并应用偏移量函数
        for (i in chars.indices) {
            chars[i] = offset(chars[i]) // 对每个字符应用偏移量函数并替换原字符
        }

        // 将字符数组转换回字符串并返回
        return String(chars)
    }

    /**
     * 取3个随机数，与第一个数对第二个数取余再加第三个数的结果组成4个字符，URL编码后返回
     */
    fun buildToken(): String {
        val nums = MiscUtils.randomUniqueNumbers(1, 125, 3)
        val chars = CharArray(4)
        chars[0] = nums[0].toChar()
        chars[1] = nums[1].toChar()
        chars[2] = nums[2].toChar()
        // For example 10, 3 and 5 give 10 % 3 + 5 = 6 as the fourth char's code.
        chars[3] = (nums[0] % nums[1] + nums[2]).toChar()
        return URLEncoder.encode(String(chars), "utf-8")
    }
}
