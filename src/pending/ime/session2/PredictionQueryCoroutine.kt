package ime.session2

import app.engine.session.ChinesePrediction
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import kotlin.jvm.internal.Ref

internal class PredictionQueryCoroutine(
    private val identity: Identity,
    private val query: QueryTask,
    private val candidates: List<Candidate>,
    private val lastRevision: Ref.ObjectRef<Long?>,
    private val controller: InputController,
    private val engine: SessionEngine,
) {
    /**
     * attempt is sent as querySequence, and afterRevision carries the revision of the last
     * accepted prediction so each query continues from it.
     */
    suspend operator fun invoke(attempt: Int): ChinesePrediction {
        val prediction = controller.pendingRequestQueue(
            engine,
            ChinesePredictionQuery(
                identity = identity,
                querySequence = attempt,
                layout = query.layout,
                fuzzyMask = query.fuzzyMask,
                traditional = query.traditional,
                candidates = candidates,
                afterRevision = lastRevision.element,
            ),
        )
        // A result from another engine version is rejected before it can update lastRevision,
        // which the caller shares through the Ref.
        if (prediction.metadata != engine.version) throw ModelChangedException()
        lastRevision.element = prediction.metadata
        return prediction
    }
}
