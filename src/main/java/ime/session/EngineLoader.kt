/*
 * Loads one language's dictionary pack and hands it to the engine only while that language and
 * token are still current. On failure it detaches the engine and schedules one retry, with a delay
 * chosen by the failure count.
 */
package ime.session

import android.util.Log
import app.ime.Language
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 语言引擎加载流程：getOrLoad 取得词典包；失败时清理状态并按退避延迟安排重试。 */
class EngineLoader(private val controller: ImeController, private val language: Language, private val token: Long) {
    suspend fun load() {
        try {
            val pack = controller.graph.dictLoader.getOrLoad(
                language.code,
                { controller.engineSpecFor(language) },
                { controller.updateTask() },
            )
            // The recheck drops a pack that finished loading after the user switched language.
            if (controller.isCurrentLanguage(language, token)) controller.prepareEngine(language, pack, token)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation does not count as a failure or schedule a retry.
            throw e
        } catch (e: Exception) {
            if (controller.isCurrentLanguage(language, token)) {
                Log.w("ImeService", "引擎加载失败 lang=${language.code}", e)
                controller.activeEngine = null
                controller.dictLoaded = false
                controller.session.attachEngine(null)
                if (controller.isCurrentLanguage(language, token)) {
                    // The index is capped at 6. For example, engineLoadFailures = 9 still uses
                    // RETRY_DELAYS_MS[6].
                    val delayMs = ImeController.RETRY_DELAYS_MS[minOf(controller.engineLoadFailures, 6)]
                    controller.engineLoadFailures++
                    controller.engineRetryJob?.cancel()
                    controller.engineRetryJob = controller.scope.launch { delay(delayMs); controller.refreshDictionary(token, language) }
                }
            }
        } finally {
            // Runs on success, failure and cancellation alike, but only for the current language.
            if (controller.isCurrentLanguage(language, token)) { controller.hasManifest = false; controller.flushPendingActions() }
        }
    }
}
