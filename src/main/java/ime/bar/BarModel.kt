package ime.bar

import app.engine.session.Candidate
import ime.session.KeyboardMode
import ime.session2.BarPage
import ime.session2.CandidateQueryIdentity
import ime.session2.CandidateSourceType

/**
 * Immutable snapshot read by the accessibility helper; a non-null pasteChip exposes chip and close
 * nodes, a non-null preparationLabel exposes a progress node. A non-null pendingText is shown with a
 * spinner in place of the candidates.
 */
data class BarModel(
    val candidates: List<Candidate>,
    val source: CandidateSourceType,
    val composingHint: String,
    val tools: List<ToolItem>,
    val hint: String,
    val hintTappable: Boolean,
    val pasteChip: String?,
    val surface: KeyboardMode,
    val surfaceTitle: String,
    val flow: CandidateFlow,
    val hasComposing: Boolean,
    val reserveComposingRow: Boolean,
    val queryIdentity: CandidateQueryIdentity?,
    val predictionPage: BarPage?,
    val candidateActionsEnabled: Boolean,
    val preparationLabel: String?,
    val pendingText: String?,
)
