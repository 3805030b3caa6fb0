/*
 * Checks whether a string holds any ASCII digit, '0' through '9'.
 */
package unnamed

class DigitChecker{

    /**
     * 判断一个字符串中是否有数字
     */
    fun containsDigit(str: String): Boolean{
        return str.toCharArray().any { it.hashCode() in 48..57 }
    }
}
