package ime.bar

import app.engine.session.Candidate
import ime.diagnostics.DrawReceipt
import ime.keyboard.ImeSurface
import ime.session2.BarPage
import ime.session2.CandidateQueryIdentity
import ime.session2.CandidateSourceType

/**
 * Immutable snapshot read by the accessibility helper; a non-null pasteChip exposes chip and close
 * nodes, a non-null preparationLabel exposes a progress node.
 */
internal data class BarModel(
    val candidates: List<Candidate>,
    val source: CandidateSourceType,
    val composingHint: String,
    val tools: List<ToolItem>,
    val hint: String,
    val hintTappable: Boolean,
    val pasteChip: String?,
    val surface: ImeSurface,
    val surfaceTitle: String,
    val flow: BarFlow,
    val hasComposing: Boolean,
    val reserveComposingRow: Boolean,
    val queryIdentity: CandidateQueryIdentity?,
    val predictionPage: BarPage?,
    val diagnosticDrawReceipt: DrawReceipt?,
    val candidateActionsEnabled: Boolean,
    val preparationLabel: String?,
)
