/*
 * Takes a prefix length of session.composing and commits it only when that length exceeds the text
 * already committed in session.source. It waits for an InputConnection and checks that the
 * editor's surrounding text still equals session.config. Inside one batch edit it deletes the
 * previously committed characters and commits the new prefix. It then records the new source,
 * generation and config. Every call refreshes the candidate status.
 */
package ime.session

import ai.panel.CandidateState
import ai.panel.OcrEditorContext
import android.os.SystemClock
import android.view.inputmethod.InputConnection
import app.buffer.AsyncCalls
import app.ime.CandidateContext
import app.ime.Language
import app.offline.FlowEmitter
import ime.ui.compose.EntryFactory
import kotlin.jvm.internal.Ref

/** 提交组合文本的前 index 个字符，然后刷新候选状态。 */
internal class CommitTextJob(
    private val session: CandidateState,
    private val inputService: ImeController,
    private val mode: Language,
    private val batch: CandidateContext,
    private val changed: Ref.BooleanRef,
    private val lastText: Ref.IntRef,
    private val candidates: List<Any?>,
    private val counter: Ref.IntRef,
) : suspend (Int) -> Unit {
    override suspend fun invoke(index: Int) {
        // When the index does not exceed the committed text, there is nothing new to commit, but
        // the status is still refreshed.
        if (index > session.source.length) {
            val connection = AsyncCalls.await(FlowEmitter(session.inputFlow, 1))
            commit(index, connection)
        }
        ImeController.updateCandidateStatus(session, changed, inputService, lastText, candidates, counter)
        return
    }

    private fun commit(index: Int, connection: InputConnection) {
        // A mismatch means the editor content changed outside this session, so the commit is
        // aborted.
        if (ImeController.getSurroundingText(inputService, connection) != session.config) throw ApiException()
        val committed = session.composing.take(index)
        // MVF formatting can change the length, so generation stores text.length rather than
        // index.
        val text = if (mode == Language.MVF) EntryFactory.formatText(batch, committed) else committed
        // Moving lastActionTime makes the tokens of pending ExpandCandidatesJob instances stale.
        inputService.lastActionTime = SystemClock.uptimeMillis()
        connection.beginBatchEdit()
        try {
            // Replace the previously committed text atomically.
            if (session.generation > 0 && !connection.deleteSurroundingText(session.generation, 0)) {
                throw ApiException()
            }
            if (!connection.commitText(text, 1)) throw ApiException()
        } finally {
            // The batch is closed even when a delete or commit fails.
            connection.endBatchEdit()
        }
        session.source = committed
        session.generation = text.length
        val config = session.config
        // 更新候选会话到提交后的输入状态
        session.config = OcrEditorContext(
            before = (session.sourceText + text).takeLast(200),
            after = config.after,
            selected = "",
        )
    }
}
