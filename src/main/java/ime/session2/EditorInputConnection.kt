/*
 * Implements Android's InputConnection directly on an EditorBuffer. Edit calls mutate the buffer
 * and report success, and read calls slice buffer text around the selection. beginBatchEdit and
 * endBatchEdit nest through buffer.batchDepth, so the notifications raised inside a batch collapse
 * into one change callback at the outermost end. Paste, copy and cut go through the injected
 * pasteSource and clipboard functions. Corrections, editor actions, private commands, content
 * commits and cursor updates are declined with false.
 */
package ime.session2

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import kotlin.math.max
import kotlin.math.min

/** The editor's [InputConnection] — an editor-agnostic view of the focused field. */
class EditorInputConnection(
    private val buffer: EditorBuffer,
    private val pasteSource: () -> CharSequence?,
    private val clipboard: (CharSequence) -> Unit,
) : InputConnection {

  override fun beginBatchEdit(): Boolean {
    buffer.batchDepth++
    return true
  }

  override fun endBatchEdit(): Boolean {
    // An unmatched end is ignored rather than driving the depth negative. Only the outermost end
    // flushes a pending notification.
    if (buffer.batchDepth != 0 && --buffer.batchDepth == 0 && buffer.notifyPending) {
      buffer.notifyPending = false
      buffer.notifyChange()
    }
    return true
  }

  override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
    buffer.commitText(text, newCursorPosition)
    return true
  }

  override fun setComposingText(text: CharSequence, newCursorPosition: Int): Boolean {
    // New composing text replaces the current composing region if there is one, otherwise the
    // selection.
    val (start, end) = buffer.composingOrSelectionRange()
    buffer.replace(text, start, end)
    // Empty text drops the composing region, but the cursor is still placed.
    if (text.isEmpty()) {
      buffer.clearComposing()
    } else {
      buffer.compStart = start
      buffer.compEnd = start + text.length
    }
    // Uses the same formula as EditorBuffer.commitText. For example, start 3, text length 2 and
    // position 1 give cursor 5.
    val cursor =
        if (newCursorPosition > 0) start + text.length + newCursorPosition - 1
        else start + newCursorPosition
    buffer.selEnd = cursor.coerceIn(0, buffer.text.length)
    buffer.selStart = buffer.selEnd
    buffer.notifyChange()
    return true
  }

  override fun finishComposingText(): Boolean {
    if (buffer.hasComposing()) {
      buffer.clearComposing()
      buffer.notifyChange()
    }
    return true
  }

  override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
    buffer.deleteSurrounding(beforeLength, afterLength)
    return true
  }

  /**
   * Converts code-point counts into UTF-16 lengths by walking outward from the union's edges. For
   * example, one emoji (a surrogate pair) before the caret with beforeLength 1 moves s back 2
   * units, and deleteSurrounding then receives 2.
   */
  override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
    var start = minOf(buffer.selStart, buffer.selEnd)
    var end = maxOf(buffer.selStart, buffer.selEnd)
    if (buffer.hasComposing()) {
      start = minOf(start, buffer.compStart)
      end = maxOf(end, buffer.compEnd)
    }
    var s = start
    repeat(max(0, beforeLength)) { if (s > 0) s = buffer.text.offsetByCodePoints(s, -1) }
    var e = end
    repeat(max(0, afterLength)) {
      if (e < buffer.text.length) e = buffer.text.offsetByCodePoints(e, 1)
    }
    buffer.deleteSurrounding(start - s, e - end)
    return true
  }

  override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence {
    val end = minOf(buffer.selStart, buffer.selEnd)
    // The slice ends at the lower selection edge; a negative n is treated as 0.
    val start = max(0, end - max(0, n))
    return buffer.text.substring(start, end)
  }

  override fun getTextAfterCursor(n: Int, flags: Int): CharSequence {
    val start = maxOf(buffer.selStart, buffer.selEnd)
    // The slice starts at the upper selection edge and is clipped to the end of the text.
    val end = min(buffer.text.length, start + max(0, n))
    return buffer.text.substring(start, end)
  }

  override fun getSelectedText(flags: Int): CharSequence? = buffer.selectedText()

  override fun getCursorCapsMode(reqModes: Int): Int =
      TextUtils.getCapsMode(buffer.getText(), minOf(buffer.selStart, buffer.selEnd), reqModes)

  override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText =
      ExtractedText().apply {
        text = buffer.getText()
        startOffset = 0
        selectionStart = buffer.selStart
        selectionEnd = buffer.selEnd
        // Partial offsets of -1 mark this as the full text rather than a partial change report.
        partialStartOffset = -1
        partialEndOffset = -1
      }

  override fun setSelection(start: Int, end: Int): Boolean {
    buffer.setSelectionRange(start, end)
    return true
  }

  override fun setComposingRegion(start: Int, end: Int): Boolean {
    // The ends are ordered and clamped; an empty region clears composing instead of setting it.
    val s = minOf(start, end).coerceIn(0, buffer.text.length)
    val e = maxOf(start, end).coerceIn(0, buffer.text.length)
    if (s == e) {
      buffer.clearComposing()
    } else {
      buffer.compStart = s
      buffer.compEnd = e
    }
    buffer.notifyChange()
    return true
  }

  override fun commitCorrection(info: CorrectionInfo?): Boolean = false

  override fun sendKeyEvent(event: KeyEvent): Boolean {
    // Only key-down acts; other actions are reported as handled so they are not delivered
    // elsewhere.
    if (event.action != KeyEvent.ACTION_DOWN) return true
    val shift = event.isShiftPressed
    when (event.keyCode) {
      KeyEvent.KEYCODE_DEL -> {
        if (buffer.selStart != buffer.selEnd) {
          buffer.deleteSelection()
        } else if (buffer.selEnd != 0) {
          val c = buffer.selEnd
          // Removes one code point before the caret. replace does not notify, hence the explicit
          // call.
          buffer.replace("", buffer.text.offsetByCodePoints(c, -1), c)
          buffer.notifyChange()
        }
      }
      KeyEvent.KEYCODE_FORWARD_DEL -> {
        if (buffer.selStart != buffer.selEnd) {
          buffer.deleteSelection()
        } else if (buffer.selEnd < buffer.text.length) {
          val c = buffer.selEnd
          // Removes one code point after the caret.
          buffer.replace("", c, buffer.text.offsetByCodePoints(c, 1))
          buffer.notifyChange()
        }
      }
      KeyEvent.KEYCODE_DPAD_LEFT -> buffer.moveCursor(-1, shift)
      KeyEvent.KEYCODE_DPAD_RIGHT -> buffer.moveCursor(1, shift)
      // Up behaves like Home, down like End.
      KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_DPAD_UP -> {
        // With shift, the anchor is kept and only the focus jumps to 0, which extends the
        // selection.
        val anchor = if (shift) buffer.selStart else 0
        buffer.setSelectionRange(anchor, 0)
      }
      KeyEvent.KEYCODE_MOVE_END, KeyEvent.KEYCODE_DPAD_DOWN -> {
        // With shift, the anchor is kept and only the focus jumps to the text length.
        val anchor = if (shift) buffer.selStart else buffer.text.length
        buffer.setSelectionRange(anchor, buffer.text.length)
      }
      else -> return false
    }
    return true
  }

  override fun performEditorAction(actionCode: Int): Boolean = false

  override fun performContextMenuAction(id: Int): Boolean = when (id) {
    android.R.id.paste, android.R.id.pasteAsPlainText -> true.also {
      // A null or empty paste source is ignored; otherwise the text is committed with the cursor
      // after it.
      pasteSource.invoke()?.let { t -> if (t.isNotEmpty()) buffer.commitText(t, 1) }
    }
    android.R.id.copy -> true.also { buffer.selectedText()?.let(clipboard) }
    android.R.id.cut -> true.also {
      // The selection is copied first and then removed by committing empty text.
      buffer.selectedText()?.let { t -> clipboard(t); buffer.commitText("", 1) }
    }
    android.R.id.selectAll -> true.also { buffer.setSelectionRange(0, buffer.text.length) }
    else -> false
  }

  override fun performPrivateCommand(action: String?, data: Bundle?): Boolean = false

  override fun getHandler(): Handler? = null

  override fun closeConnection() = Unit

  override fun clearMetaKeyStates(states: Int): Boolean = true

  override fun commitCompletion(text: CompletionInfo?): Boolean =
      text != null && buffer.commitText(text.text ?: return false, 1).let { true }

  override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean = false

  override fun reportFullscreenMode(enabled: Boolean): Boolean = false

  override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean = false
}
