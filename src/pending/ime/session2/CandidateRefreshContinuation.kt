package ime.session2

import app.engine.session.SessionEngine
import app.ui3.PredictionCallback

// Queries predictions for the current candidates and publishes them after [stroke], but only while

// the session epoch still equals [modelGeneration].

suspend fun InputController.refreshCandidates(

 engine: SessionEngine,

 modelGeneration: Long,

 stroke: List<PredictionTemplate>,

) {

 val source = currentCandidatesSync

 var predictions = emptyList<Any>()

 // With no candidates the engine is not queried and only [stroke] is published.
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

 // Checked after the query, so a result from an older epoch never overwrites newer candidates.
 if (modelGeneration != epoch) {

  return

 }

 // stroke items come before predictions.
 updateCandidates(

  updatedList = stroke + predictions,

  newSourceType = CandidateSourceType.CALCULATE,

  snapshotChineseCandidates = source,

 )

}
