package app.engine.session

import java.io.File
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

internal class PredictionLauncher {
    suspend fun runPrediction(
        engineName: String,
        dict: File,
        modelPath: File?,
        sourcePath: File?,
        teacher: Boolean,
        bypassIdentity: Boolean,
        factorThreshold: Double,
        maxCands: Int,
        quoteAsRecall: Boolean,
        expected: ByteArray,
        installedOwner: String,
        learningIdentity: File?,
        onLoaded: () -> Unit,
        diagnostics: EngineLifecycleObserver,
        log: (String) -> Unit,
    ): SessionEngine {
        // Single named thread for all engine work; on success it passes to the engine, on failure
        // it is shut down below.
        val worker = Executors.newSingleThreadExecutor { runnable -> Thread(runnable, engineName) }
        val dispatcher = worker.asCoroutineDispatcher()
        // A persisted model cannot load without a separate learning identity path.
        if (modelPath != null) {
            require(learningIdentity != null) {
                "持久化学习模型必须提供独立、排除系统备份的安装身份路径"
            }
        }
        // Shared with the cleanup block so a half-loaded engine can be shut down on failure.
        val engine = Ref.ObjectRef<SessionEngine?>()
        val nativeOpened = Ref.BooleanRef()
        return try {
            withContext(dispatcher) {
                EngineLoadCoroutine(dict, expected, engine, engineName, diagnostics, log, installedOwner, quoteAsRecall, onLoaded, modelPath, sourcePath, teacher, bypassIdentity, factorThreshold, maxCands, learningIdentity, nativeOpened, dispatcher, worker)
            }
        } catch (throwable: Throwable) {
            // NonCancellable lets cleanup finish even when the failure is cancellation, still on
            // the worker thread.
            withContext(NonCancellable + dispatcher) {
                // Shut down only if native state was opened; shutdown errors are swallowed so the
                // original throwable is rethrown.
                if (nativeOpened.element) engine.element?.runCatching { shutdownCoroutine() }
            }
            worker.shutdown()
            throw throwable
        }
    }
}
