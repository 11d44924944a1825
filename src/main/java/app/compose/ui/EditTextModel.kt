package app.compose.ui

/**
 * Text typed or spoken into a field: [displayText] is what is settled, [rawText] the part still
 * arriving (a partial recognition), shown after it.
 */
class EditTextModel {
    @JvmField
    var displayText: String = ""

    @JvmField
    var rawText: String = ""

    /** The settled text followed by [raw]. */
    fun toDisplayText(raw: String): String = displayText + raw
}
