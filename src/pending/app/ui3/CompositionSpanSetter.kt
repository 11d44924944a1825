/*
 * Defines two function objects. One launches a SaveCaptureJob for a string in a given scope. The
 * other is a per-field callback that reads one value from a SpanReader into shared Ref holders.
 * The caller invokes the setter once for each field name it meets, so the holders fill in reading
 * order. A repeated name overwrites the earlier value.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.engine.session.CompositionKind
import app.engine.session.SpanReader
import app.repository.PhrasesRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches a [SaveCaptureJob] for the given text in [scope]. */
class SaveCaptureLauncher(
    private val scope: CoroutineScope,
    private val state: MutableState<*>,
    private val context: Context,
    private val repository: PhrasesRepository,
    private val onDone: () -> Unit
) : (String) -> Unit {
    override fun invoke(text: String) {
        // launch returns at once, and onDone goes to the job rather than being called here, so
        // completion timing belongs to SaveCaptureJob.
        scope.launch(block = SaveCaptureJob(state, onDone, repository, context, text))
    }
}

/** Reads the named field of a Chinese composition span into its holder. */
class CompositionSpanSetter(
    private val start: Ref.ObjectRef<Int?>,
    private val reader: SpanReader,
    private val end: Ref.ObjectRef<Int?>,
    private val kind: Ref.ObjectRef<CompositionKind>,
    private val text: Ref.ObjectRef<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        // Each branch reads exactly one value from the reader: an int for start and end, a string
        // for kind and text.
        when (name) {
            "end" -> end.element = reader.readInt()
            "kind" -> {
                val key = reader.readString()
                // Matches on each entry's key, not its enum name, and the first declared entry
                // wins if two share a key. An unknown key throws, as does an unknown field name.
                kind.element = CompositionKind.entries.firstOrNull { it.key == key }
                    ?: throw IllegalStateException("Unknown Chinese composition kind")
            }
            "text" -> text.element = reader.readString()
            "start" -> start.element = reader.readInt()
            else -> throw IllegalStateException("Unknown Chinese composition span field")
        }
    }
}
