package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge

/**
 * One typing trace opened by [EngineOwner.openTrace]. The native trace is freed with traceFree once
 * the provider is closed and no call is using it.
 */
class CandidateProvider internal constructor(
    internal val owner: EngineOwner,
    trace: Long,
    /** True while learning is on and fuzzy input is off; choices are learnt only then. */
    @JvmField val enabled: GuardedCondition,
) : AutoCloseable {
    @JvmField val handle = NativeOwnerHandle(trace) { NativeOwnerBridge.INSTANCE.traceFree(it) }

    /**
     * Starts a prospective commit of [trigger] on the trace and returns the native prospective
     * handle, which is released with prospectiveFree.
     */
    fun callProspective(
        trigger: CommitTrigger,
        limit: Int,
        result: Long,
        composition: String,
        cursor: String,
        context: String,
        configuration: Int,
        version: Int,
    ): Long = handle.use { trace ->
        NativeOwnerBridge.INSTANCE.traceProspective(trace, trigger.ordinal, limit, result, composition, cursor, context, configuration, version)
    }

    override fun close() = handle.close()
}
