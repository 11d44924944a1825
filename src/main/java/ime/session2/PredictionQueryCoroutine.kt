package ime.session2

import app.engine.session.ChinesePrediction
import app.engine.session.ModelChangedException
import app.engine.session.SessionEngine
import kotlin.jvm.internal.Ref

/** One native prediction fetch of a [QueryTask]'s page load. */
internal class PredictionQueryCoroutine(
    private val identity: Identity,
    private val query: QueryTask,
    private val context: List<String>,
    private val lastRevision: Ref.ObjectRef<Long?>,
    private val controller: InputController,
    private val engine: SessionEngine,
) {
    /**
     * attempt is sent as desiredCount, and the expected generation carries the revision of the last
     * accepted prediction so each query continues from it.
     */
    suspend operator fun invoke(attempt: Int): ChinesePrediction {
        val prediction = controller.predictionLoader(
            engine,
            ChinesePredictionQuery(
                identity = identity,
                desiredCount = attempt,
                layout = query.layout,
                fuzzyMask = query.fuzzyMask,
                traditional = query.traditional,
                context = context,
                expectedModelGeneration = lastRevision.element,
            ),
        )
        // A result from another engine version is rejected before it can update lastRevision,
        // which the caller shares through the Ref.
        if (prediction.modelGeneration != engine.version) throw ModelChangedException()
        lastRevision.element = prediction.modelGeneration
        return prediction
    }
}
