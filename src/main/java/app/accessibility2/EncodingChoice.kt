package app.accessibility2

import app.ime.MongolianEncodingMode

/**
 * Pairs a MongolianEncodingMode with the label shown for it.
 */
data class EncodingChoice(
    val mode: MongolianEncodingMode,
    val label: String,
)
