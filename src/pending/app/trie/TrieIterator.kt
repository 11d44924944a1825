/*
 * Walks a trie of 32-slot arrays in both directions, reading each element from a leaf by the low
 * five bits of index. path caches the node at every level from the root to the current leaf. next
 * and previous change index and then refill only the levels whose five-bit segment changed.
 */
package app.trie

import app.ui.shiftAndMaskFiveBits

internal class TrieIterator<out T>(
    root: Array<Any?>,
    index: Int,
    size: Int,
    height: Int
) : TrieIteratorBase<T>(index, size) {
    private var height = height
    private var path = arrayOfNulls<Any?>(height)
    private var atTail = index == size
    init {
        path[0] = root
        // At the end position the path is built to index size - 1, so previous returns the last
        // element without refilling.
        fillPathTo(index - (if (atTail) 1 else 0), 1)
    }

    override fun next(): T {
        if (!hasNext()) {
            throw java.util.NoSuchElementException()
        }
        val element = currentElement() as T
        if (++index == size) {
            atTail = true
        } else {
            alignPathTo(0)
        }
        return element
    }

    override fun previous(): T {
        if (!hasPrevious()) {
            throw java.util.NoSuchElementException()
        }
        --index
        return (
            if (atTail) {
                atTail = false
                currentElement()
            } else {
                alignPathTo(0b11111)
                currentElement()
            }
            ) as T
    }

    private fun currentElement(): Any? {
        val i = index and 0b11111
        val o = path[height - 1]
        return (o as Array<Any?>)[i]
    }

    private fun fillPathTo(index: Int, fromLevel: Int) {
        var shift = (height - fromLevel) * 5
        for (level in fromLevel until height) {
            val o = path[level - 1]
            path[level] = (o as Array<Any?>)[shiftAndMaskFiveBits(index, shift)]
            shift -= 5
        }
    }

    // Refills the path below the deepest level whose index segment still equals the given segment.
    private fun alignPathTo(segment: Int) {
        var shift = 0
        while (shiftAndMaskFiveBits(index, shift) == segment) {
            shift += 5
        }
        if (shift > 0) {
            // For example, with height 2, next reaching index 32 finds segment 0 at shift 0 and 1
            // at shift 5, so path[1] becomes root[1].
            val fromLevel = height - 1 - shift / 5
            fillPathTo(index, fromLevel + 1)
        }
    }
}
