package app.accessibility2

import android.graphics.Typeface

/** Ключ раскладки сетки кандидатов. */
internal data class GridLayoutKey(
    val candidates: List<Any?>,
    val left: Float,
    val top: Float,
    val width: Float,
    val typeface: Typeface,
    val textScale: Float,
    val rtl: Boolean,
    val corrected: Boolean,
)
