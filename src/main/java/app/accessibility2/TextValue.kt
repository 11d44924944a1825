/*
 * Wraps one string; toString prints it as Value(text=...).
 */
package app.accessibility2

data class TextValue(val text: String) {
    override fun toString(): String = "Value(text=$text)"
}
