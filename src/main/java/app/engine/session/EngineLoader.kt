/*
 * Opens a model session on the IO dispatcher and builds a session engine from the spec. It then
 * stores the engine on the handle and attaches overlays to it. Overlay failures are only logged,
 * while cancellation still propagates.
 */
package app.engine.session

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

internal class EngineLoader(
    private val config: EngineSpec,
    private val handle: ModelHandle,
    private val lexicon: LexiconRegistry
) {
    internal suspend fun load(): SessionEngine {
        withContext(Dispatchers.IO) {
            handle.openSession(config)
        }
        val engine = SessionEngine.open(
            config.lang,
            config.imlxFile,
            config.userModelFile,
            config.userBlockTsv,
            config.keyCasefold,
            config.phraseInComplete,
            0.15,
            config.recallFlags,
            false,
            config.assetKey,
            config.packIdentity,
            config.installationFile,
            { lexicon.host.isLearningEnabled() },
            handle.session,
            handle::adoptResolver
        )
        // Completes the pending signal with the session the engine was opened on, and only then
        // stores the engine as state.
        handle.pending.complete(handle.session)
        handle.state = engine
        try {
            lexicon.host.attachOverlays(config.lang, engine)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("EngineManager", "叠加词库装载失败", e)
        }
        // A cancelled load throws here instead of returning, even though the handle already holds
        // the engine.
        coroutineContext.ensureActive()
        return engine
    }
}
