/*
 * Routes the panel's callbacks: kind picks a branch, and the branch casts value to the type it
 * expects, so a mismatched value throws ClassCastException. Every branch reads owner.listener as
 * an ImeController and returns quietly when it is null. A listener of any other type makes that
 * cast throw.
 */
package app.accessibility2

import ai.panel.InputMode
import app.engine.session.Candidate
import app.engine.session.ModelChangedException
import app.engine.session.NativeOperation
import app.ime.BackupItem
import app.ime.MongolianEncodingMode
import app.ime.OneHandMode
import ime.session.CandidatesState
import ime.session.CloseMode
import ime.session.EditAction
import ime.session.ImeController
import ime.session.SessionAction
import ime.session.UnlearnConfirm
import kotlinx.coroutines.launch

/** Обработчики событий панели; [kind] выбирает, какое событие обрабатывается. */
internal class ActionHandler(
    private val owner: ImeKeyboardView,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val action = value as ActionType
                val controller = owner.listener as ImeController? ?: return
                controller.playKeySound()
                when (action) {
                    ActionType.ASSISTANT -> controller.dispatchAction(InputMode.ASSISTANT)
                    ActionType.PHOTO -> controller.dispatchAction(InputMode.PHOTO)
                    ActionType.CLIPBOARD -> controller.onToolbarAction(EditAction.CLIPBOARD)
                    ActionType.EMOJI -> controller.onToolbarAction(EditAction.EMOJI)
                    // Passes true only when the saved one-hand mode is OFF, so each tap flips the
                    // setting.
                    ActionType.ONE_HAND -> controller.setOneHandMode(controller.graph.settings.getOneHandMode() == OneHandMode.OFF)
                    ActionType.TRANSLATE -> controller.setMode(SessionAction.TRANSLATE)
                    ActionType.EDIT -> controller.onToolbarAction(EditAction.EDIT)
                    ActionType.PHRASE -> controller.onToolbarAction(EditAction.PHRASE)
                    ActionType.IME_PICKER -> controller.showImePicker()
                    ActionType.VOICE_INPUT -> controller.openVoiceInput()
                    ActionType.CLOSE -> controller.showPanel(CloseMode, false)
                    ActionType.THEME -> controller.onToolbarAction(EditAction.THEME)
                    ActionType.SETTINGS -> controller.openScreen("settings")
                    ActionType.ENCODING -> controller.onToolbarAction(EditAction.ENCODING)
                }
            }
            1 -> {
                val layout = value as BackupItem
                (owner.listener as ImeController?)?.switchLayout(layout)
            }
            2 -> {
                val enabled = value as Boolean
                (owner.listener as ImeController?)?.onToggleChanged(enabled)
            }
            3 -> {
                val mode = value as MongolianEncodingMode
                val controller = owner.listener as ImeController? ?: return
                // The preference and the session encoding are rewritten only when the mode
                // changes, and the encoding is resolved after the preference write. The reload and
                // refresh below run even when the same mode is picked again.
                if (controller.graph.settings.mongolianEncodingMode != mode) {
                    controller.graph.settings.prefs.edit().putString("mongolian_encoding_mode", mode.name).apply()
                    controller.session.encodingMode = controller.resolveEncodingMode()
                }
                controller.reloadKeyboard()
                controller.refreshCandidates()
            }
            4 -> {
                val candidate = value as Candidate
                val controller = owner.listener as ImeController? ?: return
                // Acts only while the panel shows an UnlearnConfirm for this exact Candidate
                // object, compared by reference. Otherwise the tap does nothing.
                val confirm = controller.panelState as? UnlearnConfirm
                if (confirm != null && confirm.candidate === candidate) {
                    val snapshot = confirm.snapshot
                    val previous = confirm.previous
                    // Deletion proceeds only if the confirm's snapshot is still current and the
                    // expansion state matches the recorded one, or none was recorded. Otherwise
                    // control falls through to the reset below.
                    if (controller.session.isCurrent(snapshot)) {
                        val expected = confirm.wasExpanded
                        if (expected == null || expected == controller.isExpanded) {
                            controller.playKeySound()
                            val word = candidate.word
                            if (previous is CandidatesState) {
                                // Убираем удаляемое слово из закэшированных кандидатов.
                                controller.cachedResult = controller.cachedResult?.let { result ->
                                    result.copy(candidates = result.candidates.filter { it.word != word })
                                }
                            }
                            val session = controller.session
                            // The snapshot is checked again here. If it is no longer current, the
                            // query is cleared and nothing is submitted.
                            if (!session.isCurrent(snapshot)) {
                                session.clearQuery()
                            } else {
                                // Takes the candidate's non-empty entries and falls back to a
                                // lexicon lookup when none remain. For example, ["", "abc"] gives
                                // ["abc"], while [""] filters to empty and triggers the lookup.
                                val entries = candidate.entries
                                    ?.filter { it.isNotEmpty() }
                                    ?.takeIf { it.isNotEmpty() }
                                    ?: session.lexicon.lookup(word).toList().filter { it.isNotEmpty() }
                                val engine = session.engine
                                if (engine != null && entries.isNotEmpty()) {
                                    val pending = try {
                                        // A null snapshot generation skips this check. A different
                                        // engine generation becomes ModelChangedException, which
                                        // the catch handles the same way as one raised by submit.
                                        val generation = snapshot?.modelGeneration
                                        if (generation != null && generation != engine.modelGeneration) {
                                            throw ModelChangedException()
                                        }
                                        engine.submit(NativeOperation(0, entries))
                                    } catch (e: ModelChangedException) {
                                        // On a model change the query is dropped and the previous
                                        // panel comes back before returning, so markPending is
                                        // never reached.
                                        session.clearQuery()
                                        controller.showPanel(previous, false)
                                        return
                                    }
                                    // The session is marked pending before the coroutine starts.
                                    // awaitDeletion then runs on the session scope with the
                                    // submitted operation and this engine.
                                    session.markPending()
                                    session.scope.launch { session.awaitDeletion(pending, engine) }
                                }
                            }
                            // Whether or not anything was submitted, a confirmed tap ends by
                            // restoring the panel that was open before the confirm.
                            controller.showPanel(previous, false)
                            return
                        }
                    }
                    // A stale snapshot or a changed expansion state discards the cached result and
                    // deletes nothing. When the previous panel was candidates, restoreCandidates
                    // rebuilds them.
                    controller.cachedResult = null
                    controller.showPanel(previous, false)
                    if (previous is CandidatesState) {
                        controller.restoreCandidates()
                    }
                }
            }
            5 -> {
                val skin = value as String
                val controller = owner.listener as ImeController? ?: return
                controller.playKeySound()
                // apply() updates the in-memory preferences at once and writes them to disk
                // asynchronously. This branch refreshes nothing else itself.
                controller.graph.settings.prefs.edit().putString("keyboard_skin", skin).apply()
            }
            else -> {
                val theme = value as String
                val controller = owner.listener as ImeController? ?: return
                controller.playKeySound()
                // Same as the skin branch, under the "theme" key. It handles every kind other than
                // 0 to 5.
                controller.graph.settings.prefs.edit().putString("theme", theme).apply()
            }
        }
    }
}
