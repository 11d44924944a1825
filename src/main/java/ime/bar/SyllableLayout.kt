/*
 * Keeps the bounds, scroll offset and selection of a vertical column of strings, and maps points
 * to item indices through itemHeight. updateItems shows the syllables when there is text and the
 * idle items otherwise. It resets scroll and selection only when the list itself changes.
 */
package ime.bar

import kotlin.math.floor

class SyllableLayout(
    val minItemHeight: Float
) {
    var active: Boolean = false
    var items: List<String> = SEPARATORS
    var maxVisible: Int = 0

    var left: Float = 0f
    var top: Float = 0f
    var right: Float = 0f
    var bottom: Float = 0f

    var scrollOffset: Float = 0f
    var selectedIndex: Int = -1

    val itemHeight: Float
        get() = when {
            items.isEmpty() -> bottom - top
            // Active or separator lists give each row a quarter of the height, whatever their
            // length. Otherwise rows fill the height but never go below minItemHeight; for
            // example, a height of 200 with 5 items and a minimum of 30 gives rows of 40.
            active || items == SEPARATORS -> (bottom - top) / SEPARATORS.size
            else -> maxOf(minItemHeight, (bottom - top) / items.size)
        }

    val hasSize: Boolean
        get() = right > left && bottom > top

    fun containsPoint(x: Float, y: Float): Boolean {
        return hasSize && x >= left && x < right && y >= top && y < bottom
    }

    fun indexAt(x: Float, y: Float): Int {
        if (!containsPoint(x, y) || items.isEmpty()) {
            return -1
        }
        // Example: top 0, itemHeight 50, scrollOffset 30 and y 80 give floor(110 / 50) = 2.
        val index = floor((y - top + scrollOffset) / itemHeight).toInt()
        return if (index in items.indices) index else -1
    }

    fun itemTop(index: Int): Float {
        return top - scrollOffset + index * itemHeight
    }

    fun visibleRange(): IntRange {
        if (items.isEmpty() || !hasSize) return IntRange.EMPTY
        val itemHeight = itemHeight
        val first = floor(scrollOffset / itemHeight).toInt().coerceIn(0, items.lastIndex)
        // The 0.01 keeps out a row that starts exactly at the bottom edge, so a height of 200 with
        // rows of 50 yields 0..3.
        val last = floor((bottom - top + scrollOffset - 0.01f) / itemHeight).toInt()
            .coerceIn(first, items.lastIndex)
        return first..last
    }

    fun isVisibleIndex(index: Int): Boolean {
        return active && index in 0 until maxVisible
    }

    fun updateItems(
        visibleCount: Int,
        syllables: List<String>,
        idleItems: List<String>,
        hasText: Boolean
    ): Boolean {
        val bits = if (hasText) syllables else idleItems
        val visibleCount = if (hasText) visibleCount.coerceIn(0, bits.size) else 0
        if (hasText == active && bits == items && visibleCount == maxVisible) {
            return false
        }
        val sameItems = bits == items
        active = hasText
        items = bits
        maxVisible = visibleCount
        if (!sameItems) {
            scrollOffset = 0f
            selectedIndex = -1
        }
        return true
    }

    companion object {
        val SEPARATORS = listOf("\uff0c", "\u3002", "\uff1f", "\uff01")
    }
}
