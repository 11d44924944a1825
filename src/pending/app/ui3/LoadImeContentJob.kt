/*
 * Awaits a pack from the ImeGraph, then passes it to LoadImeContentTask on the main dispatcher,
 * together with the stored context, label, title, subtitle, author and both states. It runs as a
 * coroutine body taking the scope as its argument. The completion parameter is accepted but never
 * stored.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ime.ImeGraph
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadImeContentJob : suspend (CoroutineScope) -> Unit {
    private val engine: ImeGraph
    private val context: Context
    private val label: String
    private val title: String
    private val subtitle: String
    private val author: String
    private val version: MutableState<*>
    private val inputState: MutableState<*>

    constructor(
        engine: ImeGraph,
        context: Context,
        label: String,
        title: String,
        subtitle: String,
        author: String,
        version: MutableState<*>,
        inputState: MutableState<*>,
        completion: Continuation<*>?
    ) {
        this.engine = engine
        this.context = context
        this.label = label
        this.title = title
        this.subtitle = subtitle
        this.author = author
        this.version = version
        this.inputState = inputState
    }

    override suspend fun invoke(value: CoroutineScope) {
        // awaitPack suspends on whatever dispatcher the launching scope uses; only the following
        // step is switched to Main.
        val result = awaitPack(engine)
        // The loaded pack is applied on the main thread.
        withContext(
            Dispatchers.Main,
            LoadImeContentTask(context, result, label, title, subtitle, author, version, inputState, null)
        )
    }
}
