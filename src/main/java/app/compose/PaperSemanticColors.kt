/*
 * Holds extra semantic colours for success, warning, dividers and pressed overlays; accent is not
 * stored and always returns success.
 */
package app.compose

import androidx.compose.ui.graphics.Color

internal data class PaperSemanticColors(
    val success: Color,
    val successContainer: Color,
    val onSuccessContainer: Color,
    val warning: Color,
    val warningContainer: Color,
    val onWarningContainer: Color,
    val divider: Color,
    val pressedOverlay: Color,
) {
    /** A highlighted item's badge and label. */
    val accent: Color get() = success
}
