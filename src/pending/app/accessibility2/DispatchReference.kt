/*
 * Binds one callable object to a receiver and an integer kind, and invoke picks its behaviour by
 * kind: measuring text with a Paint, a glyph check, queueing an Action on a FocusableView, moving
 * focus between Android views, or turning a key event into typed text or an edit command on a
 * KeyInputHandler. The receiver and argument must have the types the chosen kind casts them to,
 * otherwise the cast throws ClassCastException.
 */
package app.accessibility2

import android.graphics.Paint
import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import app.command.KeyCommandAction
import app.config.RectConverter
import app.focus.FocusDirection
import app.focus.FocusInterop
import app.ime.session.KeyInputHandler
import app.input.KeyEventHolder
import app.input.KeyEvents
import app.keys.KeyTypes
import app.range.TextRanges
import app.selection.EditState
import app.text.TextChunk
import app.text.TextValue
import app.ui5.FocusableView
import app.galretix.Action
import app.galretix.BackspaceListener
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.j_2

class DispatchReference(
    arity: Int,
    obj: Any?,
    owner: Class<*>,
    name: String,
    desc: String,
    flags: Int,
    val kind: Int
) : j_2(
    arity,
    flags,
    owner,
    obj,
    name,
    desc
), BackspaceListener {
    /**
     * Binds Paint.measureText as a one-argument callable on the given paint; only kinds 0, 2 and 3
     * cast the receiver to Paint.
     */
    constructor(paint: Paint, kind: Int) : this(
        1,
        paint,
        Paint::class.java,
        "measureText",
        "measureText(Ljava/lang/String;)F",
        0,
        kind
    )

    /**
     * Returns a Float for kinds 0, 2 and 3, the hasGlyph2 result for kind 1, Unit for kind 4, and
     * a Boolean for kind 5 and every other kind.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return (this.receiver as Paint).measureText(p1 as String)
            1 -> return EmojiUtils.hasGlyph2(p1 as String)
            2 -> return (this.receiver as Paint).measureText(p1 as String)
            3 -> return (this.receiver as Paint).measureText(p1 as String)
            4 -> {
                val view = this.receiver as FocusableView
                val commit = p1 as Action
                val listeners = view.pendingActions
                // Each Action is kept in the list at most once, so registering the same one twice
                // queues it only once.
                if (!listeners.contains(commit)) {
                    listeners.add(commit)
                }
                return Unit
            }
            5 -> {
                val direction = (p1 as FocusDirection).value
                val view = this.receiver as FocusableView
                // Stays false for enter and exit, when no next view is found, or when the focus
                // request is refused.
                var moved = false
                // Enter and exit are not handed to the platform focus search
                if (!FocusDirection.matches(direction, 7) && !FocusDirection.matches(direction, 8)) {
                    val androidDirection = FocusInterop.toAndroidDirection(direction)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val focusedRect = view.focusedRect()
                    val rect = if (focusedRect != null) RectConverter.toAndroidRect(focusedRect) else null
                    val finder = FocusFinder.getInstance()
                    // With no focused rectangle the search starts from the currently focused
                    // descendant; otherwise it starts from the rectangle, which is also handed to
                    // the focus request.
                    val next = if (rect == null) {
                        finder.findNextFocus(view, view.findFocus(), androidDirection)
                    } else {
                        finder.findNextFocusFromRect(view, rect, androidDirection)
                    }
                    if (next != null) {
                        moved = FocusInterop.requestFocus(next, androidDirection, rect)
                    }
                }
                return moved
            }
            else -> {
                val event = (p1 as KeyEventHolder).nativeEvent
                val handler = this.receiver as KeyInputHandler
                var handled = true
                var chunk: TextChunk? = null
                // Only key-down events carrying a non-control character produce text; a key
                // without a character reports 0, a control character, so it falls through to the
                // command path.
                if (event.action == KeyEvent.ACTION_DOWN && !Character.isISOControl(event.unicodeChar)) {
                    val deadKeys = handler.deadKeys
                    val unicodeChar = event.unicodeChar
                    val codePoint: Int?
                    if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        // dead key: keep its accent for the next key press
                        deadKeys.pendingAccent = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        codePoint = null
                    } else {
                        // The stored accent is cleared before combining so it applies to exactly
                        // one following key; getDeadChar returns 0 when the pair has no combined
                        // form, and then the plain character is typed and the accent is dropped.
                        val accent = deadKeys.pendingAccent
                        if (accent != null) {
                            deadKeys.pendingAccent = null
                            val deadChar = KeyCharacterMap.getDeadChar(accent, unicodeChar)
                            codePoint = if (deadChar == 0) unicodeChar else deadChar
                        } else {
                            codePoint = unicodeChar
                        }
                    }
                    if (codePoint != null) {
                        chunk = TextChunk(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                    }
                }
                val selectionMemory = handler.selectionMemory
                val editable = handler.editable
                var result = false
                if (chunk != null) {
                    // Typed text on a read-only field is reported as unhandled; after text is
                    // applied the remembered selection position is cleared.
                    if (editable) {
                        handler.applyCommands(listOf(chunk))
                        selectionMemory.lastPosition = null
                    } else {
                        handled = false
                    }
                    result = handled
                } else if (KeyTypes.same(KeyEvents.type(event), 2)) {
                    val command = handler.keyMapping.map(event)
                    // A mapped command of 0 means no command, leaving the result false.
                    if (command != 0) {
                        // commands that change the text need an editable field
                        val editsText = when (command) {
                            in 1..17, in 26..43 -> false
                            in 18..25, in 44..48 -> true
                            else -> throw NullPointerException()
                        }
                        // Commands 1 to 17 and 26 to 43 also run on read-only fields, 18 to 25 and
                        // 44 to 48 need an editable field, and any other value has already thrown
                        // NullPointerException in the when above.
                        if (!editsText || editable) {
                            // Starts true; KeyCommandAction receives it and may change it, and its
                            // final value becomes the result.
                            val commandHandled = Ref.BooleanRef()
                            commandHandled.element = true
                            val action = KeyCommandAction(command, handler, commandHandled)
                            val layout = handler.state.layoutResult()
                            val value = handler.value
                            // The action edits this snapshot built from the current value, offset
                            // mapping, layout and selection memory, not the value itself.
                            val editState = EditState(value, handler.offsetMapping, layout, selectionMemory)
                            action.invoke(editState)
                            // onValueChange is called only when the action changed the selection
                            // or the text, so a command that changes neither sends no update.
                            if (!TextRanges.same(editState.selection, value.selection) || editState.text != value.text) {
                                val selection = editState.selection
                                handler.onValueChange.invoke(TextValue.copyOf(value, editState.text, selection, 4))
                            }
                            val tracker = handler.changeTracker
                            // The tracker is flagged after any command that ran, even one that
                            // left the value unchanged.
                            if (tracker != null) {
                                tracker.changed = true
                            }
                            result = commandHandled.element
                        }
                    }
                }
                return result
            }
        }
    }
}
