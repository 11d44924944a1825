/*
 * Pairs a deferred input action with a learning snapshot that stays reassignable.
 */
package ime.session2

data class QueuedInputAction(

    val action: () -> Unit,

    var learning: LearningSnapshot,

)
