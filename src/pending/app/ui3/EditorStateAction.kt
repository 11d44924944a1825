/*
 * Packs five untyped values and a branch number into a no-argument function; the values are cast
 * only when it is invoked, so each branch expects its own types in its own slots. Branch 0 starts
 * a language load for a pack and clears a state holder. Branch 1 reports whether an ImeController
 * session still matches the captured values. Any other branch starts a compose step for the
 * current candidate request, unless one is already running.
 */
package app.ui3

import android.view.inputmethod.InputConnection
import app.ime.BackupItem
import app.ime.CandidateContext
import app.ime.Language
import app.ime.LanguageEngine
import ai.panel.CandidateState
import ime.session.ComposeStepJob
import ime.session.ImeController
import ime.session.SessionAction
import ime.session2.EditorSessionKey
import app.galretix.InstalledPack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EditorStateAction(
    val target: Any?,
    val connection: Any?,
    val info: Any?,
    val value: Any?,
    val stateHolder: Any?,
    val branch: Int
) : () -> Any? {
    override fun invoke(): Any? {
        when (branch) {
            0 -> {
                val g = info as String
                val h = value as InstalledPack
                val f = connection as LanguageEngine
                // Launches the load in the target scope, then clears the holder at once without
                // waiting for the load to finish.
                val loader = LoadLanguageCoroutine(f, g, h, null)
                (target as CoroutineScope).launch(block = loader)
                (stateHolder as K.c0_2).value = null
            }
            1 -> {
                // The field info is compared with ==, while the connection, BackupItem and mode
                // are compared by identity.
                val e = target as ImeController
                // True while the session still belongs to the same connection, field, layout and mode
                return !e.closing && e.inputConnection === (connection as InputConnection?) &&
                    e.imeService.currentInputEditorInfo?.let { ImeController.createFieldInfo(it) } ==
                    (info as EditorSessionKey?) &&
                    e.chineseWidth === (value as BackupItem?) &&
                    e.mode === (stateHolder as SessionAction?)
            }
            else -> {
                val e = target as ImeController
                // Work starts only if the captured request is still, by identity, the controller's
                // current one; a stale request launches nothing.
                val f = connection as CandidateState?
                if (e.currentRequest === f) {
                    val a0 = e.candidateFlow
                    if (a0 == null || !a0.isActive) {
                        val h = value as Language
                        val i = stateHolder as CandidateContext
                        val g = info as List<*>
                        // Storing the job means later calls fail the isActive check above and
                        // launch nothing while it runs.
                        e.candidateFlow = e.serviceScope.launch(block = ComposeStepJob(e, f, g, h, i, null))
                    }
                }
            }
        }
        return Unit
    }
}
