/*
 * Draws an action icon through IconRenderer, centered in the view and sized to its smaller side,
 * and holds the icon's state and fill color. The two constructors are told apart by parameter
 * order and set kind to LOADING or ROUND. Both kinds make the same draw call with the same
 * arguments. Callers change the icon and color through update, which schedules a redraw.
 */
package ai.panel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import ime.bar.ActionKind
import ime.bar.IconRenderer

class IndicatorView : View {
    private var state: ActionKind
    private val kind: Kind
    private val fillPaint: Paint
    private val strokePaint: Paint
    private val iconPath: Path

    private enum class Kind {
        LOADING,
        ROUND
    }

    constructor(context: Context, state: ActionKind, iconColor: Int) : super(context) {
        this.kind = Kind.LOADING
        this.state = state
        this.fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = iconColor }
        this.strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        iconPath = Path()
        // Excluded from the accessibility tree.
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    constructor(fillColor: Int, state: ActionKind, context: Context) : super(context) {
        this.kind = Kind.ROUND
        this.state = state
        this.fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
        this.strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        iconPath = Path()
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Replaces only the fill color; strokePaint keeps its default settings.
     */
    fun update(newState: ActionKind, color: Int) {
        state = newState
        fillPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        when (kind) {
            // The same Paint and Path instances are passed on every frame, so this method
            // allocates nothing while drawing.
            Kind.LOADING -> IconRenderer.draw(
                canvas,
                state,
                width / 2f,
                height / 2f,
                minOf(width, height).toFloat(),
                fillPaint,
                strokePaint,
                iconPath
            )

            Kind.ROUND -> IconRenderer.draw(
                canvas,
                state,
                width / 2f,
                height / 2f,
                minOf(width, height).toFloat(),
                fillPaint,
                strokePaint,
                iconPath
            )
        }
    }
}
