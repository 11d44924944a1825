package app.compose

import androidx.compose.ui.platform.ViewConfiguration

/**
 * Wraps base so that only the touch slop can grow; every other value comes straight from base.
 */
class ClickListener_Index(
    private val base: ViewConfiguration,
    private val minTouchSlop: Float,
) : ViewConfiguration by base {
    // Example: base slop 40 and minTouchSlop 48 give 48; a base slop of 56 gives 56.
    override val touchSlop: Float get() = maxOf(base.touchSlop, minTouchSlop)
}
