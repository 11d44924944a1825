/*
 * Runs a delayed key commit, or a translate validation, chosen by kind. The untyped key spec and
 * editor key fields hold different types per kind. Kinds 0 and 1 treat them as a key spec and a
 * string for commitKeyText. For other kinds they are an input connection and a field key. The
 * validation action then runs only if a chain of guards all still hold.
 */
package ime.session

import android.view.inputmethod.InputConnection

import cn.alsano.ime.keyboard.model.KeySpec
import ime.session2.EditorKey
import ai.panel.ValidateTextAction

internal class DelayedTranslateTask(
    private val owner: ImeController,
    private val keySpec: Any,
    private val editorInfoKey: Any,
    private val sequence: Long,
    private val atomicChild: () -> Unit,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> owner.commitKeyText(keySpec as KeySpec, editorInfoKey as String, sequence, atomicChild)
            1 -> owner.commitKeyText(keySpec as KeySpec, editorInfoKey as String, sequence, atomicChild)
            else -> {
                if (owner.mode != SessionAction.TRANSLATE) {
                    return
                }
                val svc = owner.inputMethodService
                // The payload is compared by identity with the live connection, so a reconnected
                // field cancels the validation.
                if (svc.currentInputConnection !== keySpec as InputConnection) {
                    return
                }
                val info = svc.currentInputEditorInfo ?: return
                if (ImeController.createFieldInfo(info) != editorInfoKey as EditorKey) {
                    return
                }
                // The sequence must equal the owner's last switch time, so a task scheduled before
                // a later switch is dropped.
                if (owner.lastSwitchTime != sequence) {
                    return
                }
                if (owner.closing) {
                    return
                }
                (atomicChild as ValidateTextAction).invoke()
            }
        }
    }
}
