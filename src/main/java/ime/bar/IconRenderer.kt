package ime.bar

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

/** Draws the keyboard's icons centred at (cx, cy) within [size]. */
object IconRenderer {
    /**
     * Every icon is drawn as the same placeholder: a rounded square outlined with [stroke]; [fill]
     * and [path] are scratch objects the callers share.
     */
    fun draw(canvas: Canvas, kind: ActionKind, cx: Float, cy: Float, size: Float, stroke: Paint, fill: Paint, path: Path) {
        val half = size * 0.35f
        canvas.drawRoundRect(cx - half, cy - half, cx + half, cy + half, size * 0.12f, size * 0.12f, stroke)
    }
}
