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
        userLearn: Boolean,
        phraseInComplete: Boolean,
        cacheGamma: Double,
        recallFlags: Int,
        incognito: Boolean,
        expected: ByteArray,
        installedOwner: String?,
        learningIdentity: File?,
        isWarm: () -> Boolean,
        session: ChineseInputSession?,
        onSessionCreated: (ChineseInputSession) -> Unit,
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
        // Shared with the cleanup block so a half-loaded engine or owner can be freed on failure.
        val nativeHandle = Ref.LongRef()
        val owner = Ref.ObjectRef<EngineOwner?>()
        return try {
            withContext(
                dispatcher,
                engineLoadCoroutine(dict, expected, nativeHandle, engineName, session, onSessionCreated, installedOwner, incognito, isWarm, modelPath, sourcePath, userLearn, phraseInComplete, cacheGamma, recallFlags, learningIdentity, owner, dispatcher, worker),
            )
        } catch (throwable: Throwable) {
            // NonCancellable lets cleanup finish even when the failure is cancellation, still on
            // the worker thread. Cleanup errors are swallowed so the original throwable is
            // rethrown.
            withContext(NonCancellable + dispatcher) {
                runCatching { engineFreeCoroutine(owner, nativeHandle)(this) }
            }
            worker.shutdown()
            throw throwable
        }
    }
}
