package app.status

import app.sync.SyncGates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * The cloud sync's state that the home page's status card shows: its gates (signed in, offline,
 * what syncs), read again from [gates] on each sign-in or sign-out and each change of the settings.
 */
class SyncStatus(scope: CoroutineScope, account: Flow<Any?>, settings: Flow<Any?>, gates: () -> SyncGates) {
    val state: StateFlow<SyncGates> = combine(account, settings) { _, _ -> gates() }
        .stateIn(scope, SharingStarted.WhileSubscribed(), gates())
}
