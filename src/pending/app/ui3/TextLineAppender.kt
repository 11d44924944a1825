package app.ui3

import app.ai.CandidateItem
import app.ui.text.forEachGraphemeChunk
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive

/**
 * Processes the joined text with the trimmed value of a successful item appended, then adds that
 * value to [lines]; blank values are skipped and an error item is stored in [flag].
 */
suspend fun textLineAppender(
    item: CandidateItem,
    repository: TranslateRepository,
    lines: ArrayList<String>,
    multiline: Boolean,
    flag: Ref.ObjectRef<Any?>
) {
    // Stops here if the coroutine was cancelled, before any item is handled.
    coroutineContext.ensureActive()
    if (item !is CandidateItem.Ok) {
        if (item !is CandidateItem.Err) throw NoWhenBranchMatchedException()
        flag.element = item
        return
    }
    val f = (item.value as String).trim()
    if (f.isBlank()) return
    val s = lines.joinToString("\n")
    // With lines ["ab"] and value "cd", key is "ab\ncd" and indentWidth is 2. With no lines, key
    // is the value and width is 0.
    val key = if (s.length == 0) f else "$s\n$f"
    val indentWidth = s.length
    val x1 = TextResolveCoroutine(repository, key, null)
    forEachGraphemeChunk(key, indentWidth, multiline, x1)
    // Added only after processing returns, so a throw leaves lines unchanged.
    lines.add(f)
}
