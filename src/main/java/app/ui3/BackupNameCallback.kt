/*
 * Adapts a value before passing it on: mode 0 sends an enum's name, and any other mode sends the
 * DrawScope's canvas.
 */
package app.ui3

import androidx.compose.ui.graphics.drawscope.DrawScope

internal class BackupNameCallback(
    private val mode: Int,
    private val callback: (Any) -> Unit,
) {
    operator fun invoke(value: Any) {
        when (mode) {
            0 -> callback((value as Enum<*>).name)
            else -> callback((value as DrawScope).drawContext.canvas)
        }
    }
}
