package unnamed

/**
 * 手机号、密码、邮箱、身份证号、网址、ISBN 校验
 */
object PhoneValidator {

    private val mainlandPhone = Regex("^1[3-9]\\d{9}$")
    private val password = Regex("^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{6,20}$")
    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val webUrl = Regex("^https?://\\S+$", RegexOption.IGNORE_CASE)

    /**
     * Mainland mobile number: 11 digits starting with 13-19.
     */
    fun isValidPhone(phone: String): Boolean = mainlandPhone.matches(phone)

    /**
     * Number checked against the country code chosen from AppConfig.countryCodeList: +86 takes a
     * mainland mobile number, +852 and +853 eight digits, +886 a mobile number of 9 digits starting
     * with 9 (a leading 0 allowed), any other code 5 to 13 digits.
     */
    fun isValidPhone(countryCode: CharSequence, phone: String): Boolean {
        return when (countryCode.toString().trim()) {
            "+86", "" -> isValidPhone(phone)
            "+852", "+853" -> Regex("^\\d{8}$").matches(phone)
            "+886" -> Regex("^0?9\\d{8}$").matches(phone)
            else -> Regex("^\\d{5,13}$").matches(phone)
        }
    }

    /**
     * 6 to 20 letters and digits, with at least one of each.
     */
    fun isValidPassword(pwd: String): Boolean = password.matches(pwd)

    fun isValidEmail(s: CharSequence): Boolean = email.matches(s)

    /**
     * Resident ID number: 18 characters whose last one is the ISO 7064 MOD 11-2 check character
     * (digit or X), or the old 15-digit form.
     */
    fun isValidIdCard(s: String?): Boolean {
        if (s == null) return false
        val id = s.trim().uppercase()
        if (Regex("^\\d{15}$").matches(id)) return true
        if (!Regex("^\\d{17}[\\dX]$").matches(id)) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val checks = "10X98765432"
        var sum = 0
        for (i in 0 until 17) sum += (id[i] - '0') * weights[i]
        return checks[sum % 11] == id[17]
    }

    fun isWebUrl(s: String): Boolean = webUrl.matches(s.trim())

    /**
     * ISBN-13 (978/979 prefix) or ISBN-10, hyphens allowed, with a valid check digit.
     */
    fun isIsbn(s: String): Boolean {
        val code = s.replace("-", "").trim().uppercase()
        if (Regex("^97[89]\\d{10}$").matches(code)) {
            var sum = 0
            for (i in 0 until 12) sum += (code[i] - '0') * (if (i % 2 == 0) 1 else 3)
            return (10 - sum % 10) % 10 == code[12] - '0'
        }
        if (Regex("^\\d{9}[\\dX]$").matches(code)) {
            var sum = 0
            for (i in 0 until 9) sum += (code[i] - '0') * (10 - i)
            sum += if (code[9] == 'X') 10 else code[9] - '0'
            return sum % 11 == 0
        }
        return false
    }
}
