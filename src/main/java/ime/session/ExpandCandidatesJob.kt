/*
 * Runs as a coroutine body that asks the session to expand the candidates at one index. It
 * publishes the result only while the action token, composing flag, language, session epoch,
 * window visibility and current mode still match the controller. When a previous request is given,
 * it must still be the controller's cached expandedQuery, and the new list must begin with that
 * request's candidates. A model change clears the cached expansion and requests a panel update. In
 * each path where the token is still current, the finally block ends the loading state and redraws
 * the candidates.
 */
package ime.session

import android.util.Log
import app.engine.session.ModelChangedException
import ime.session2.ExpandedCandidateResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** 展开候选查询任务：校验已发布的候选前缀，只在合法状态下发布新的候选列表。 */
internal class ExpandCandidatesJob(
    private val owner: ImeController,
    private val candidateIndex: Int,
    private val composing: Boolean,
    private val token: Long,
    private val mvfMode: Boolean,
    private val request: ExpandedCandidateResult?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The token is compared with owner.lastActionTime at every step, and CommitTextJob
            // moves that value on each commit, so a stale job stops touching shared state.
            val result = owner.session.expandCandidates(candidateIndex, composing)
            processResult(scope, result)
        } catch (ex: ModelChangedException) {
            // 再次检查当前状态，确保晚到的 expansion 不会丢弃后来合法展示的数据。
            if (
                scope.isActive &&
                token == owner.lastActionTime &&
                composing == owner.charactersOnly &&
                !owner.windowHidden &&
                (
                    (mvfMode && (owner.activeMode as? CandidatesState)?.mvfSuffixes == true) ||
                    ((!mvfMode) && owner.activeMode is CandidatesState)
                )
            ) {
                // 模型变化时清除旧缓存并重新开始输入，避免后续按 MVF 序号误用过期结果。
                owner.expandedQuery = null
                owner.requestPanelUpdate(30, mvfMode, null)
            }
        } catch (ex: CancellationException) {
            // Cancellation is rethrown so the coroutine ends normally instead of being logged as a
            // failure.
            throw ex
        } catch (ex: Exception) {
            // Only the exception class name is logged, not its message.
            Log.w("ImeCandidates", "展开候选查询失败: ${ex.javaClass.simpleName}")
        } finally {
            // This guard stops a superseded job from clearing the loading flag or the expansionJob
            // reference that belongs to a newer job.
            if (token == owner.lastActionTime) {
                // 无论结果如何都结束加载状态，并刷新当前候选。
                owner.expansionLoading = false
                owner.expansionJob = null
                (owner.activeMode as? CandidatesState)?.let { owner.showCandidates() }
            }
        }
    }

    private fun processResult(scope: CoroutineScope, result: ExpandedCandidateResult) {
        if (!scope.isActive || token != owner.lastActionTime) return
        // revision、语言和输入状态共同守住作用域，防止输入变化后把旧扩展结果写回缓存。
        if (result.revision != owner.session.epoch ||
            result.language != owner.currentLanguage ||
            result.charactersOnly != composing ||
            composing != owner.charactersOnly ||
            owner.windowHidden ||
            (mvfMode && (owner.activeMode as? CandidatesState)?.mvfSuffixes != true) ||
            (!mvfMode && owner.activeMode !is CandidatesState)
        ) return

        val previous = request
        val resultCandidates = result.candidates
        if (previous != null) {
            val previousCandidates = previous.candidates
            // The identity check means the cache must be the exact object this request was built
            // from. A failed prefix check throws IllegalStateException, which invoke logs, so
            // nothing is published; for example, a previous list [a, b] accepts [a, b, c] but
            // rejects [a, c, d].
            if (owner.expandedQuery !== previous ||
                result.modelGeneration != previous.modelGeneration ||
                result.charactersOnly != previous.charactersOnly
            ) return
            // 展开必须保留主候选已展示的完整前缀，否则同一个 MVF 序号会映射到不同词。
            check(resultCandidates.take(previousCandidates.size) == previousCandidates) {
                "Expanded candidates changed their published prefix"
            }
        }
        if (resultCandidates.isEmpty()) {
            // MVF 保持当前页面；普通候选的缓存也为空时重新启动布局任务。
            if (!mvfMode && owner.expandedQuery?.candidates.isNullOrEmpty()) {
                owner.updateCandidates()
            }
            return
        }
        // Publishing always switches to a non-suffix CandidatesState; the finally block then calls
        // showCandidates.
        owner.expandedQuery = result
        owner.switchSurface(CandidatesState(result.source, false), false)
    }
}
