/*
 * Describes one language: its code, display label, upstream code and script direction flags.
 */
package app.ai

data class Lang(
    val code: String,
    val label: String,
    val mt: String,
    val rtl: Boolean = false,
    val traditionalMongolian: Boolean = false
)
