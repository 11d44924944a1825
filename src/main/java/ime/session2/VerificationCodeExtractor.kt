/*
 * Pulls a 4–8 digit code from message text: either a bare code, or, once a keyword appears, the
 * first digit run not touching other digits.
 */
package ime.session2

object VerificationCodeExtractor {
    private val codePattern = Regex("\\d{4,8}")
    private val verificationKeywords = listOf(
        "验证码", "校验码", "动态码", "动态密码", "短信码", "验证代码",
        "code", "otp", "verification", "verify", "passcode", "код"
    )

    fun extractCode(body: String?): String? {
        // Null, blank or over-300-character bodies yield null.
        val text = body?.trim()?.takeIf { it.isNotEmpty() && it.length <= 300 } ?: return null
        // A trimmed body of only 4–8 digits is returned even without a keyword.
        if (text.length in 4..8 && text.all { it.isDigit() }) return text
        if (!containsKeyword(text)) return null
        // A match that touches further digits is part of a longer number, not a code.
        return codePattern.findAll(text).firstNotNullOfOrNull { match ->
            val value = match.value
            val before = text.getOrNull(match.range.first - 1)
            val after = text.getOrNull(match.range.last + 1)
            value.takeIf { before?.isDigit() != true && after?.isDigit() != true }
        }
    }

    fun containsKeyword(value: CharSequence?): Boolean {
        val text = value?.toString()?.lowercase() ?: return false
        // Matching is by lowercase substring, so "Code" or "VERIFY" counts, and so does "codec".
        return verificationKeywords.any(text::contains)
    }
}
