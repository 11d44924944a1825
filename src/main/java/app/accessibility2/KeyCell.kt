package app.accessibility2

import android.graphics.RectF

/** Ячейка клавиши: границы, подпись, колонки и масштаб текста. */
internal class KeyCell constructor(
    val bounds: RectF,
    val column: Int,
    val text: String,
    val columns: kotlin.collections.List<Any?>,
    val rowIndex: Int,
    val textScale: Float,
)
