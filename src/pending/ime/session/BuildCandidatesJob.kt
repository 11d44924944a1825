/*
 * Handles each decoded candidate in order, by index. A non-blank Ok string is appended on a new
 * line to session.composing and streamed to the editor in grapheme chunks through CommitTextJob.
 * An Err adds a localized message to list and may become session.lastError. The Ref holders are
 * shared with the caller and CommitTextJob: flag is true while a chunked commit runs, text holds
 * the composing text handled so far, and counter counts the processed items.
 */
package ime.session

import ai.panel.CandidateState
import app.ai.CandidateItem
import app.ai.Err
import app.ai.Ok
import app.ime.CandidateContext
import app.ime.Language
import app.ui.forEachGraphemeChunk
import kotlin.jvm.internal.Ref

/**
 * 按序处理每个候选的解码结果：成功结果追加到组合文本并逐段提交，
 * 失败结果记录提示文本。
 */
internal class BuildCandidatesJob(
    private val flag: Ref.BooleanRef,
    private val session: CandidateState,
    private val text: Ref.ObjectRef<String>,
    private val inputService: ImeController,
    private val list: ArrayList<String>,
    private val counter: Ref.IntRef,
    private val mode: Language,
    private val batch: CandidateContext,
    private val lastText: Ref.IntRef,
    private val candidates: List<Any?>,
) : suspend (Int, CandidateItem) -> Unit {
    override suspend fun invoke(index: Int, item: CandidateItem) {
        when (item) {
            // 空白候选不追加。
            is Ok<*> -> {
                val candidate = item.value as String
                if (candidate.isNotBlank()) {
                    // 每个候选占一行，追加到组合文本后提交。
                    flag.element = true
                    val builder = text.element
                    // With "foo" already present and candidate "bar", composing becomes
                    // "foo\nbar"; the first candidate gets no separator.
                    val separator = if (builder.isNotEmpty()) "\n" else ""

                    session.composing = builder + separator + candidate

                    val ime = session.composing
                    // start is the old length, so chunking begins at the appended part. In the
                    // example above, start is 3, which is the newline.
                    val start = text.element.length

                    ime.forEachGraphemeChunk(
                        start = start,
                        inputService.areAnimationsEnabled(),
                        CommitTextJob(session, inputService, mode, batch, flag, lastText, candidates, counter),
                    )
                    text.element = session.composing
                    flag.element = false
                }
            }

            is Err -> {
                // 失败提示中的序号从 1 开始。
                list += inputService.getLocalizedString(
                    R.string.mvf_candidate_failed,
                    index + 1, item.message,
                )
                // 保留首个失败，或带恢复操作的失败。
                if (session.lastError == null || item.recovery != null) session.lastError = item
            }
        }
        // Blank, Ok and Err items all count.
        counter.element++
    }
}
