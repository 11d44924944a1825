/*
 * Draws one action icon by passing the Compose draw scope's platform canvas to IconRenderer,
 * centred in the scope and sized to its shorter side. The paints and path belong to the instance
 * and are reused on every draw, so only the fill colour is reset on each call.
 */
package app.compose

import android.graphics.Paint
import android.graphics.Path
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import ime.bar.ActionKind
import ime.bar.IconRenderer
import kotlin.math.min

class CanvasDrawLambda(
    private val fillPaint: Paint,
    private val color: Color,
    private val shape: ActionKind,
    private val strokePaint: Paint,
    private val path: Path,
)
: (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        fillPaint.color = color.toArgb()
        with(drawScope) {
            // drawContext.canvas 是 compose Canvas；IconRenderer.draw 需要平台 Canvas。
            val native = drawContext.canvas.nativeCanvas
            // For example, a 100×60 scope draws at (50, 30) with size 60.
            IconRenderer.draw(
                native, shape,
                size.width / 2f, size.height / 2f,
                min(size.width, size.height),
                fillPaint, strokePaint, path,
            )
        }
    }
}
