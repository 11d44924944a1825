package app.ui3

import android.content.Context
import app.engine.session.SessionDevice
import app.flow.WrappedFlow
import app.ime.LanguageEngine
import app.repository.InstallFollowUp
import app.repository.PhrasesRepository
import app.repository.SyncState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/** Installs the language for [label], then starts the follow-up work in the repository's scope. */
class DeviceSyncAction(
    private val languageEngine: LanguageEngine,
    private val repository: PhrasesRepository
) : suspend (String, SessionDevice) -> Unit {
    override suspend fun invoke(label: String, device: SessionDevice) {
        languageEngine.installLanguage(label, device)
        // Install finishes before the follow-up is launched. The follow-up runs in the
        // repository's scope, so it is not cancelled with the caller.
        repository.scope.launch(block = InstallFollowUp(languageEngine, label))
    }
}

/**
 * Emits the combination of a context-backed flow with the linked account's state,
 * or with `true` when the state is not linked.
 */
class DeviceStatusTransform(
    private val repository: PhrasesRepository,
    private val context: Context
) : suspend (FlowCollector<Any?>, SyncState) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, state: SyncState) {
        val linked: Flow<Any?> = if (state.linked) {
            // A linked state follows the live device state for its account.
            WrappedFlow(3, repository.deviceStates.stateFor(state.accountId).asStateFlow())
        } else {
            WrappedFlow(4, true)
        }
        // combine emits nothing until both the context-backed flow and the linked flow have
        // emitted at least once.
        collector.emitAll(combine(flow(DeviceStatusSource(context)), linked, DeviceStateCombiner(state)))
    }
}
