/*
 * Builds content from untyped arguments, casting the receiver and three slots according to kind.
 * Kind 0 treats the receiver as a LazyListScope and adds three items: a phrase section with index
 * 0, an edit handler, and a phrase section with index 1. Any other kind treats the receiver as a
 * semantics receiver and may attach up and down accessibility actions. The casts are unchecked, so
 * a receiver or argument of the wrong type makes invoke fail with a ClassCastException.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import app.ime.LanguageEngine
import ime.bar.KeyboardStyle

class ContentBuilder(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val enabled: Boolean
) : (Any) -> Unit {

    override fun invoke(receiver: Any) {

        when (kind) {

            0 -> {
                val scope = receiver as LazyListScope
                // For this kind, first must be the engine, second the edit flag and third the
                // keyboard style.
                val editMode = second as MutableState<Boolean>
                val repository = first as LanguageEngine

                scope.item {
                    PhraseSectionItem(
                        enabled = enabled,
                        repository = repository,
                        editMode = editMode,
                        index = 0
                    )
                }

                val keyboardStyle = third as KeyboardStyle

                scope.item {
                    PhraseEditHandler2(
                        repository = repository,
                        keyboardStyle = keyboardStyle,
                        editMode = editMode
                    )
                }

                scope.item {
                    PhraseSectionItem(
                        enabled = enabled,
                        repository = repository,
                        editMode = editMode,
                        index = 1
                    )
                }
            }

            else -> {
                // For this kind, first and second are optional actions and third is the label
                // text.
                val semantics = receiver as SemanticsPropertyReceiver

                // When enabled is false, no custom actions are set at all.
                if (enabled) {
                    val actions = mutableListOf<CustomAccessibilityAction>()

                    val upAction = first as (() -> Unit)?
                    val downAction = second as (() -> Unit)?
                    val label = third as String

                    // A null action adds no entry. For example, label "Row 2" with only downAction
                    // yields a single action, "Row 2 ↓".
                    upAction?.let {
                        // Returning true reports the action as handled after it has run.
                        actions += CustomAccessibilityAction("$label ↑") {
                            it()
                            true
                        }
                    }

                    downAction?.let {
                        actions += CustomAccessibilityAction("$label ↓") {
                            it()
                            true
                        }
                    }

                    // If both actions are null, customActions is left unset instead of being given
                    // an empty list.
                    if (actions.isNotEmpty()) {
                        semantics.customActions = actions
                    }
                }
            }
        }
    }
}
