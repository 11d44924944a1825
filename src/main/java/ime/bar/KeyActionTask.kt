/*
 * Runs the delayed actions that KeyboardView posts for a held pointer. Each run looks the pointer
 * up in the view's pointers map and does nothing once it is gone. The long-press kind picks one
 * behavior by key: a suffix key event, a space hold routed through the ImeController session, a
 * keyboard switch, an editor-info refresh, or opening the candidate popup. The repeat kinds call
 * handleBackspace and reschedule themselves every tapDelay, storing each new task in repeatTasks
 * under the pointer.
 */
package ime.bar

import cn.alsano.ime.keyboard.model.KeySpec
import cn.alsano.ime.keyboard.model.KeyType
import ime.session.EditAction
import ime.session.ImeController

    /** Delayed key action for pointer [p]: kind 0 is the long press, kind 1 the first repeat,
     *  any other kind a further repeat. */
    internal class KeyActionTask(private val owner: KeyboardView, val p: Int, val kind: Int) : Runnable {
        override fun run() {
            when (kind) {
                0 -> {
                    owner.pointers[p]?.let { ptr ->
                        if (ptr.item.key.text == "\u202F") {
                            ptr.handled = true
                            owner.listener?.handleKeyInput(KeySpec(KeyType.SUFFIXES), null)
                        } else if (ptr.item.key.type == KeyType.SPACE) {
                            ptr.handled = true
                            val listener = owner.listener as ImeController?
                            if (listener != null) {
                                // A fresh token is stored on the controller and passed to
                                // onSpaceHold. If the session's runOrQueue returns false, the hold
                                // runs immediately instead.
                                val token = Any()
                                listener.spaceHoldToken = token
                                if (!listener.session.runOrQueue { listener.onSpaceHold(token) }) {
                                    listener.onSpaceHold(token)
                                }
                            }
                        } else if (ptr.item.key.type == KeyType.GLOBE) {
                            ptr.handled = true
                            owner.listener?.onToolbarAction(EditAction.KEYBOARD)
                        } else if (ptr.item.key.type == KeyType.ENTER && owner.showEnterHint) {
                            ptr.handled = true
                            owner.listener?.let { (it as ImeController).refreshEditorInfo() }
                        } else {
                            val ks = ptr.item.key
                            if (owner.candidatesFor(ks).isNotEmpty()) {
                                ptr.handled = true
                                val candKey = ptr.item.key
                                val candidates = owner.candidatesFor(candKey)
                                // Keys with letters start on their first single-digit option
                                val initialPtrId = if (candKey.letters != null) {
                                    val mainLabels = listOfNotNull(candKey.hint, candKey.text)
                                    // For example, long-press labels é and 2 pick 2, and its index
                                    // in the candidates becomes the start. The start is 0 if that
                                    // label is absent or no single-digit label exists.
                                    val numericFirst = (candKey.longPress + mainLabels).firstOrNull { it.length == 1 && it[0] in '0'..'9' }
                                    val initialIdx = numericFirst?.let { candidates.indexOf(it) } ?: -1
                                    if (initialIdx >= 0) initialIdx else 0
                                } else {
                                    0
                                }
                                ptr.previewIndex = initialPtrId
                                // The popup takes the pointer's current value as its anchor and
                                // clears moved. This pointer then becomes the active one before
                                // the overlay refreshes.
                                ptr.previewAnchorX = ptr.currentValue
                                ptr.moved = false
                                owner.activePointer = p
                                owner.updatePopupOverlay()
                                owner.invalidate()
                            }
                        }
                    }
                }

                // First repeat: the key is now held
                1 -> {
                    owner.pointers[p]?.let { ptr ->
                        ptr.held = true
                        // The first repeat passes true to handleBackspace; later repeats pass
                        // false.
                        owner.listener?.handleBackspace(ptr.item.key, true)
                        val nextTask = KeyActionTask(owner, p, 2)
                        owner.repeatTasks[p] = nextTask
                        owner.postDelayed(nextTask, owner.tapDelay)
                    }
                }

                // Further repeats
                else -> {
                    owner.pointers[p]?.let { ptr ->
                        owner.listener?.handleBackspace(ptr.item.key, false)
                        val nextTask = KeyActionTask(owner, p, 2)
                        owner.repeatTasks[p] = nextTask
                        owner.postDelayed(nextTask, owner.tapDelay)
                    }
                }
            }
        }
    }
