package app.engine.session

import android.util.Log
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.Sentinel
import cn.alsano.ime.engine.ZhInlineMix
import java.util.logging.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.serialization.json.Json

/** One registry entry: the engine of one language, loading or loaded, with its Chinese input asset. */
class ModelHandle(
    val spec: EngineSpec,
) {
    /**
     * Volatile, so a write from one thread is visible to readers on other threads.
     */
    @Volatile
    var session: ChineseInputSession? = null

    lateinit var deferred: Deferred<SessionEngine>

    /** The engine once EngineLoader has opened it; EngineCloser closes it and clears this. */
    @Volatile
    var state: SessionEngine? = null

    /** Cleared when the entry is retired, before its load job is cancelled. */
    val ready: CancelFlag = CancelFlag().apply { ready = true }

    /** Completes with the Chinese input session (or null) once the engine is open. */
    val pending: CompletableDeferred<ChineseInputSession?> = CompletableDeferred()
    /** Completes when EngineCloser has finished; exceptionally when closing failed. */
    val completed: CompletableDeferred<Unit> = CompletableDeferred()

    fun result(): Job = deferred

    /**
     * Opens the compiled Chinese input asset of [spec] (zh only) and warms up inline mixing.
     * 装载失败不阻断键盘, 改由引擎派生
     */
    fun openSession(spec: EngineSpec) {
        val zhImlx = spec.chineseInput
        var loaded: ChineseInputSession? = null
        if (spec.lang == "zh" && zhImlx != null) {
            try {
                // A missing identity throws inside the try, so it is logged below and loaded stays
                // null.
                val packIdentity = requireNotNull(spec.packIdentity)
                loaded = ChineseEngineFactory.open(spec.imlxFile, zhImlx.file, zhImlx.decodeHash(), spec.assetKey, packIdentity)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("EngineManager", "zh 编译输入资产不可用，改由引擎派生", e)
            }
        }
        // Assigned even when null, so a failed load clears any earlier session.
        session = loaded
        // For zh, pending gets a value only if the asset opened; a failed zh load leaves it
        // untouched here.
        if (loaded != null || spec.lang != "zh") {
            pending.complete(loaded)
        }
        if (spec.lang == "zh") {
            val request = ZhInlineMix.Request("", 0, emptyList(), true, true)
            val plan = NativeBridge.INSTANCE.nativeZhInlineMix(Json.encodeToString(ZhInlineMix.Request.serializer(), request))
            // A null plan is logged as a rejected request; a null error text is logged as empty.
            if (plan == null) {
                Logger.getLogger(Sentinel::class.java.name)
                    .warning("中英混输请求被拒: " + (NativeBridge.INSTANCE.nativeLastError() ?: ""))
            } else {
                // 算出方案丢弃
                Json.decodeFromString(ZhInlineMix.Plan.serializer(), plan)
            }
        }
    }

    /** Takes the Chinese input session that the engine load derived from the engine itself. */
    fun adoptResolver(derived: ChineseInputSession) {
        session = derived
    }
}
