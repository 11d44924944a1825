/*
 * Suspends until the engine's pack for the backup item's language code is ready.
 */
package app.ui3

import app.ime.BackupItem
import app.ime.LanguageEngine

/**
 * 等待当前方案的数据包就绪。
 */
internal suspend fun shortcutSyncCoroutine(repository: LanguageEngine, state: BackupItem) {
                val schemaId = state.language.code
                repository.awaitPack(schemaId)
            }
