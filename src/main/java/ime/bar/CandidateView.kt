/*
 * Draws the candidate popup of a KeyboardView. The host supplies the active pointer with its
 * candidate list, a layout geometry computed from both, shared paints, theme colors and a reusable
 * highlight rectangle. Each draw lays the candidates out as a row of equal columns over one
 * rounded, shadowed background. It highlights the column at the pointer's previewIndex and centers
 * each label in its column, rotating labels that contain Mongolian text.
 */
package ime.bar

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.View

/** Software-layer view drawing the candidate popup over the keyboard; the software layer
 *  lets the popup background's shadow layer render. */
class CandidateView(
    context: Context,
    private val host: KeyboardView,
) : View(context) {

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        val d = host.density
        val b = host.popupBounds
        // Draw in the keyboard's coordinates
        canvas.translate(-b.left, -b.top)
        // The translation is applied before this check, so with no active popup nothing else is
        // drawn.
        val popup = host.currentPopup() ?: return
        val ptr = popup.first
        val cands = popup.second
        val g = host.computePopupLayout(ptr, cands)
        val rects = cands.indices.map { i ->
            val x = g.columnLeft(i)
            RectF(x, g.startYPosition, x + g.columnWidth, g.startYPosition + g.candidateHeight)
        }
        // Shadowed popup background
        val bgRect = RectF(g.startX, g.startYPosition, g.startX + g.columnWidth * g.count + g.padding * 2, g.startYPosition + g.candidateHeight)
        // The background spans every column plus padding on both sides, so 3 columns of 40px with
        // 4px padding make it 128px wide.
        val r = 8f * d
        val shapePaints = host.paints.shape
        shapePaints.color = host.theme.previewBackground
        shapePaints.setShadowLayer(6f * d, 0f, 0f, host.theme.popupShadow)
        canvas.drawRoundRect(bgRect, r, r, shapePaints)
        // The shape paint is shared through the host, so the shadow is cleared here; otherwise the
        // highlight would be drawn with it too.
        shapePaints.clearShadowLayer()
        rects.forEachIndexed { index, item ->
            // Selected candidate highlight
            if (index == ptr.previewIndex) {
                shapePaints.color = host.theme.keyFillAccent
                val highlightRect = host.highlightRect
                highlightRect.set(item)
                highlightRect.inset(2f * d, 3f * d)
                val hr = 7f * d
                canvas.drawRoundRect(highlightRect, hr, hr, shapePaints)
            }
            val label = cands[index]
            val textPaints = host.paints.text
            textPaints.color = if (index == ptr.previewIndex) host.theme.keyTextOnAccent else host.theme.previewText
            textPaints.textSize = 22f * d
            textPaints.typeface =
                host.typefaceFor(label)
            // The baseline sits below the cell center by half of ascent plus descent. With ascent
            // -20 and descent 6 it lands 7px below center, which centers the glyph box vertically.
            val tm = textPaints.fontMetrics
            if (with(host) { label.hasMongolianText() }) {
                canvas.save()
                // Mongolian labels are drawn rotated 90° about their cell's center.
                canvas.rotate(90f, item.centerX(), item.centerY())
                canvas.drawText(
                    label,
                    item.centerX(),
                    item.centerY() - (tm.ascent + tm.descent) / 2,
                    textPaints,
                )
                canvas.restore()
            } else {
                canvas.drawText(
                    label,
                    item.centerX(),
                    item.centerY() - (tm.ascent + tm.descent) / 2,
                    textPaints,
                )
            }
        }
    }
}
