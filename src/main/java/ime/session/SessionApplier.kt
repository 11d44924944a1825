/*
 * Fetches predictions, then discards them if the session epoch or the active mode changed
 * meanwhile. Otherwise it caches them with the session id and language and redraws.
 */
package ime.session

import ime.session2.ExpandedCandidateResult

/** 会话与候选模式未变时，将预测结果写入 [controller] 的候选缓存并刷新显示。 */
internal class SessionApplier(
    private val controller: ImeController,
    private val sessionId: Long,
    private val callback: CandidatesState,
) {
    suspend fun apply() {
        val terms = controller.session.getPredictions()
        // Because !== compares identity, a new CandidatesState instance counts as a change.
        if (controller.session.epoch != sessionId || controller.activeMode !== callback) return
        val lang = controller.currentLanguage
        controller.expandedQuery = ExpandedCandidateResult(
            candidates = terms,
            source = callback.source,
            revision = sessionId,
            language = lang,
        )
        controller.showCandidates()
    }
}
