/*
 * Runs as a no-argument function chosen by kind: 0 records other as a recent emoji when enabled
 * and returns Unit; any other kind returns a Boolean check of the controller against the snapshot.
 */
package app.accessibility2

import ime.session2.InputController
import ime.session2.LearningSnapshot

class DeferredAction(
    val kind: Int,
    val target: Any?,
    val other: Any?,
    val enabled: Boolean
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            if (enabled) (target as EmojiPickerView).recents.addRecent(other as String)
            Unit
        }
        else -> enabled && (target as InputController).let { c ->
            c.enabled && !c.ready && (other as LearningSnapshot).policy == c.compositionId &&
                other.owner?.jobCounter?.get() == other.generation
        }
    }
}
