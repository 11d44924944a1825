package app.accessibility2

/** One laid-out item of a wrapped line: its x, width, content, and the line's bottom once ended. */
data class LineItem(val x: Float, val width: Float, val content: Any?, val bottom: Float)
