package ime.session2

import app.engine.session.SessionEngine
import app.ui3.PredictionCallback

// Queries predictions for the current candidates, splits them against [stroke] and publishes the

// result, but only while the session epoch still equals [modelGeneration].

suspend fun InputController.refreshPrediction(

 engine: SessionEngine,

 modelGeneration: Long,

 stroke: List<PredictionTemplate>,

) {

 val source = currentCandidatesSync

 var predictions = emptyList<Any>()

 // With no candidates the engine is not queried.
 if (source.isNotEmpty()) {

  predictions =

   engine.disposeAll(

    emptyList(),

    PredictionCallback(

     count = 20,

     offset = 1,

     prefixPredictions = source,

    ),

   )

 }

 // Checked after the query, so a result from an older epoch is dropped.
 if (modelGeneration != epoch) {

  return

 }

 val candidates = splitCandidates(predictions, stroke)

 val prefix = candidates.first

 val plainPrefix = candidates.second

 // An empty first part is published with source NONE instead of PREDICT.
 updateCandidates(

  updatedList = prefix,

  newSourceType = if (prefix.isEmpty()) CandidateSourceType.NONE else CandidateSourceType.PREDICT,

  prefixPredictions = plainPrefix,

  snapshotChineseCandidates = source,

 )

}
