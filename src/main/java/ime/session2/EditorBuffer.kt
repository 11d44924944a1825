/*
 * Holds editable text with a selection and an optional composing range. The selection is stored as
 * anchor selStart and focus selEnd, which may be reversed. The composing range uses -1 for both
 * ends when absent. Every text edit goes through replace, which rewrites the StringBuilder and
 * shifts all four indices with adjustIndex. commitText, deleteSelection, deleteSurrounding and
 * moveCursor build on replace and then call notifyChange. While batchDepth is above zero,
 * notifyChange only sets notifyPending, and whoever closes the batch must flush it.
 */
package ime.session2

import kotlin.math.abs
import kotlin.math.max

class EditorBuffer {
  val text = StringBuilder()
  var selStart = 0
  var selEnd = 0
  var compStart = -1
  var compEnd = -1
  var onChange: (() -> Unit)? = null
  /**
   * Nesting count of open batch edits, raised and lowered by EditorInputConnection.beginBatchEdit
   * and endBatchEdit.
   */
  var batchDepth = 0
  var notifyPending = false

  fun notifyChange() {
    // Inside a batch the listener call is deferred, so several edits produce one callback when the
    // batch ends.
    if (batchDepth > 0) notifyPending = true else onChange?.invoke()
  }

  /** Empties the text, selection, and composition, notifying the change listener. */
  fun clear() {
    text.setLength(0)
    selStart = 0
    selEnd = 0
    clearComposing()
    notifyChange()
  }

  /**
   * A composing range counts only when it is set and non-empty.
   */
  fun hasComposing(): Boolean = compStart >= 0 && compEnd > compStart

  fun clearComposing() {
    compStart = -1
    compEnd = -1
  }

  fun composingOrSelectionRange(): Pair<Int, Int> =
      if (hasComposing()) compStart to compEnd else minOf(selStart, selEnd) to maxOf(selStart, selEnd)

  fun selectedText(): String? {
    val s = minOf(selStart, selEnd)
    val e = maxOf(selStart, selEnd)
    return if (s == e) null else text.substring(s, e)
  }

  /** Collapses (or extends) the selection to [anchor]/[focus], each clamped into the text. */
  fun setSelectionRange(anchor: Int, focus: Int) {
    selStart = anchor.coerceIn(0, text.length)
    selEnd = focus.coerceIn(0, text.length)
    notifyChange()
  }

  fun deleteSelection() {
    val s = minOf(selStart, selEnd)
    // replace does not notify; the setSelectionRange that follows collapses the caret to the old
    // start and sends the single notification.
    replace("", s, maxOf(selStart, selEnd))
    setSelectionRange(s, s)
  }

  /** Moves the caret by [delta] code points, optionally extending the selection. */
  fun moveCursor(delta: Int, extend: Boolean) {
    // A plain move with an active selection collapses it to the edge in the direction of travel
    // instead of stepping.
    if (!extend && selStart != selEnd && delta != 0) {
      val edge = if (delta < 0) minOf(selStart, selEnd) else maxOf(selStart, selEnd)
      setSelectionRange(edge, edge)
      return
    }
    var pos = selEnd
    val step = if (delta < 0) -1 else 1
    repeat(abs(delta)) {
      // Steps from the focus by code points, so a surrogate pair is one step, and stops at either
      // end of the text.
      if (step < 0 && pos > 0 || step > 0 && pos < text.length) pos = text.offsetByCodePoints(pos, step)
    }
    setSelectionRange(if (extend) selStart else pos, pos)
  }

  /** Inserts [text] over the composing region or selection, placing the cursor per [newCursorPosition]. */
  fun commitText(text: CharSequence, newCursorPosition: Int) {
    val (start, end) = composingOrSelectionRange()
    replace(text, start, end)
    clearComposing()
    // For example, committing "ab" at start 2 with newCursorPosition 1 puts the cursor at 2+2+1-1
    // = 4, right after the text; with 0 it lands at 2, before it.
    val cursor =
        if (newCursorPosition > 0) start + text.length + newCursorPosition - 1
        else start + newCursorPosition
    // this.text is the buffer, because the parameter named text shadows it.
    selEnd = cursor.coerceIn(0, this.text.length)
    selStart = selEnd
    notifyChange()
  }

  /** Replaces [start] until [end] with [with], shifting selection/composition indices to match. */
  fun replace(with: CharSequence, start: Int, end: Int) {
    val withString = with.toString()
    text.replace(start, end, withString)
    // For example, replacing 2..5 with "x" gives delta 1-3 = -2.
    val delta = with.length - (end - start)
    selStart = adjustIndex(end, delta, start, selStart)
    selEnd = adjustIndex(end, delta, start, selEnd)
    compStart = adjustIndex(end, delta, start, compStart)
    compEnd = adjustIndex(end, delta, start, compEnd)
    // Resets a composing range that has become empty to -1/-1. Note that replace itself never
    // notifies.
    if (!hasComposing()) clearComposing()
  }

  /**
   * Lengths are UTF-16 units counted outward from the union of the selection and the composing
   * range.
   */
  fun deleteSurrounding(before: Int, after: Int) {
    var deletionStart = minOf(selStart, selEnd)
    var deletionEnd = maxOf(selStart, selEnd)
    if (hasComposing()) {
      deletionStart = minOf(deletionStart, compStart)
      deletionEnd = maxOf(deletionEnd, compEnd)
    }
    var deletedBefore = 0
    if (before > 0) {
      val start = max(0, deletionStart - before)
      val len = deletionStart - start
      if (len > 0) {
        replace("", start, deletionStart)
        deletedBefore = len
      }
    }
    if (after > 0) {
      // Deleting the before-part shifted everything left. For example, deletionEnd 5 with 2 units
      // removed before gives start 3.
      val start = deletionEnd - deletedBefore
      val end = minOf(text.length, start + after)
      if (end - start > 0) replace("", start, end)
    }
    notifyChange()
  }

  companion object {
    /** Shifts index [at]: by [delta] when it lies at/after [replaceEnd], clamped to [replaceStart] when inside. */
    fun adjustIndex(replaceEnd: Int, delta: Int, replaceStart: Int, at: Int): Int = when {
      at < 0 -> at
      at >= replaceEnd -> at + delta
      at > replaceStart -> replaceStart
      else -> at
    }
  }

  fun getText(): String = text.toString()
}
