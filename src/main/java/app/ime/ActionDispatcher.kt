/*
 * Handles one callback according to kind. Kind 0 casts the argument to a SyncNotification and
 * starts the matching sync job on the syncer's scope, and any other kind stores a Boolean as the
 * Traditional Chinese output setting. Both branches return Unit, and an argument of the wrong type
 * throws ClassCastException at the cast.
 */
package app.ime

import app.sync.PhraseSyncer
import app.sync.SyncNotification
import kotlinx.coroutines.launch

class ActionDispatcher(
    private val owner: LanguageEngine,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any =
        when (kind) {
            0 -> {
                val notification = arg as SyncNotification
                val s: PhraseSyncer = owner.phraseSyncer
                // 自环路抑制：跳过本设备发出的通知
                if (notification.originDevice.length <= 0 || !notification.originDevice.equals(s.deviceIdProvider())) {
                    when (notification.type) {
                        "clip" -> s.scope.launch { s.pullRemoteClips() }
                        "phrases" -> s.scope.launch { s.syncPhrases() }
                        "lexicon" -> s.scope.launch { s.syncLexicon(notification.lang) }
                        "devices" -> {
                            val removeAction = s.onDevicesChanged
                            if (removeAction != null) {
                                removeAction.invoke()
                            }
                        }
                    }
                }
                Unit
            }
            else -> {
                val set = arg as Boolean
                val s = owner.settings
                s.zhTraditionalOutput = set
                Unit
            }
        }
}
