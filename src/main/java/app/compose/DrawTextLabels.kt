/*
 * Draws a TextFieldValue as vertical columns onto a DrawScope in four passes: selection fill,
 * rotated text, composition marks, then the cursor. Each column is one VerticalTextColumn range of
 * the text, and columnCenter places it horizontally from its index. Positions down a column come
 * from measureRunAdvance plus inset. Each pass paints over the previous ones, so the text sits
 * above the selection fill and the marks sit above the text.
 */
package app.compose

import android.graphics.Paint
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.input.TextFieldValue
import app.compose.ComposingStateCompanion.measureRunAdvance
import app.ime.TextLayoutUtils.centerOf
import app.ime.TextLayoutUtils.columnCenter

/**
 * 竖排绘制各列文字，并画出选区底色、输入中文本的标线和光标。
 */
class DrawTextLabels(
    private val value: TextFieldValue,
    private val paint: Paint,
    private val textColor: Color,
    private val segments: List<VerticalTextColumn>,
    private val cursorColumn: Int,
    private val firstColumn: Int,
    private val inset: Float,
    private val columnPitch: Float,
    private val cursorColor: Color,
    private val glyphSize: Float,
    private val selectionColor: Color,
    private val compositionColor: Color,
    private val cursorVisible: State<Boolean>,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Empty text draws nothing, not even the cursor.
        if (value.text.length != 0) {
            paint.color = textColor.toArgb()
            val fontMetrics = paint.fontMetrics
            val selection = value.selection
            val selectionStart = selection.start
            val selectionEnd = selection.end
            // Start can be greater than end after a backward selection, so both are normalised;
            // for example, start 7 and end 3 give min 3 and max 7.
            val min = minOf(selectionStart, selectionEnd)
            val max = maxOf(selectionStart, selectionEnd)
            val text = value.text
            // 选区：每列与选区重叠的部分画底色
            if (min != max) {
                segments.forEachIndexed { index, segment ->
                    val from = maxOf(min, segment.start)
                    val to = minOf(max, segment.end)
                    if (from < to) {
                        val center = columnCenter(inset, index, columnPitch)
                        val top = measureRunAdvance(text, segment, from, paint) + inset
                        val bottom = measureRunAdvance(text, segment, to, paint) + inset
                        // The rectangle is 0.96 glyphs wide and centred on the column, and its
                        // height is forced to at least 1 px so a tiny run stays visible.
                        scope.drawRect(
                            color = selectionColor,
                            topLeft = Offset(center - glyphSize * 0.48f, top),
                            size = Size(0.96f * glyphSize, (bottom - top).coerceAtLeast(1.0f)),
                        )
                    }
                }
            }
            // 每列文字旋转 90° 绘制
            val canvas = scope.drawContext.canvas
            segments.forEachIndexed { index, segment ->
                val center = columnCenter(inset, index, columnPitch)
                canvas.nativeCanvas.save()
                // This shifts to the column's position (adjusted by centerOf with ascent and
                // descent) and to inset at the top, then turns 90° so the horizontal baseline runs
                // downward; save and restore keep each column's transform out of the next one.
                canvas.nativeCanvas.translate(centerOf(center, fontMetrics.ascent, fontMetrics.descent), inset)
                canvas.nativeCanvas.rotate(90.0f)
                canvas.nativeCanvas.drawText(text, segment.start, segment.end, 0.0f, 0.0f, paint)
                canvas.nativeCanvas.restore()
            }
            // 输入中的文本：在列旁画一条竖线
            val composition = value.composition
            if (composition != null) {
                segments.forEachIndexed { index, segment ->
                    val from = maxOf(composition.start, segment.start)
                    val to = minOf(composition.end, segment.end)
                    if (from < to) {
                        val center = columnCenter(inset, index, columnPitch)
                        val top = measureRunAdvance(text, segment, from, paint) + inset
                        val bottom = measureRunAdvance(text, segment, to, paint) + inset
                        val x = glyphSize * 0.48f + center
                        scope.drawLine(
                            color = compositionColor,
                            start = Offset(x, top),
                            end = Offset(x, bottom),
                            strokeWidth = 3.0f,
                        )
                    }
                }
            }
            // 光标：横跨所在列的短线
            if (cursorVisible.value && selection.collapsed) {
                // cursorColumn counts from the first column of the text, while segments start at
                // firstColumn; cursorColumn 12 with firstColumn 10 gives index 2, and getOrNull
                // skips the cursor when that column is not in segments.
                val column = cursorColumn - firstColumn
                val segment = segments.getOrNull(column)
                if (segment != null) {
                    val center = columnCenter(inset, column, columnPitch)
                    // With a collapsed selection, selectionEnd equals start and marks the caret
                    // offset, measured within that column.
                    val y = measureRunAdvance(text, segment, selectionEnd, paint) + inset
                    // The cursor line is 0.68 glyphs wide in total, centred on the column.
                    val halfWidth = 0.34f * glyphSize
                    scope.drawLine(
                        color = cursorColor,
                        start = Offset(center - halfWidth, y),
                        end = Offset(center + halfWidth, y),
                        strokeWidth = 3.0f,
                    )
                }
            }
        }
    }
}
