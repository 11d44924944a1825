/*
 * Holds an HTTP response's text, status code and optional upgrade value, with equality and hashing
 * over all three fields.
 */
package app.ai

internal class HttpBody(val text: String, val code: Int, val upgrade: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpBody) return false
        return code == other.code && text == other.text && upgrade == other.upgrade
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = result * 31 + text.hashCode()
        // A null upgrade hashes as 0, which matches equals treating two null upgrades as equal.
        result = result * 31 + (upgrade?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "HttpBody(code=$code, text=$text, upgrade=$upgrade)"
}
