/*
 * Exposes the custom-drawn candidate bar to accessibility services as a tree of virtual nodes.
 * getVirtualViewAt maps a touch point to a node id, and getVisibleVirtualViews lists the ids for
 * the current surface. onPopulateNodeForVirtualView fills each node's role, text, state and screen
 * bounds from barView's layoutState and geometry. onPerformActionForVirtualView sends clicks and
 * long clicks back to barView.performAction or to the bar's listener. Ids are plain arithmetic:
 * small fixed ids plus bases offset by an index, so the range checks must test candidates (1000
 * and up), then AI modes (200 and up), then tools (100 and up).
 */
package ime.bar

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import cn.alsano.ime.R
import ime.session.AiMode
import ime.session2.CandidateSourceType

/**
 * barView is both the host handed to ExploreByTouchHelper and the only source of state and
 * geometry; context is used only to resolve description strings.
 */
internal class BarAccessibilityHelper(
    private val barView: CandidateBar,
    private val context: Context,
) : ExploreByTouchHelper(barView) {
    // 가상 뷰 id: 0 뒤로, 1 백스페이스, 2 표면 제목, 3 조합 힌트, 4 준비 상태,
    // 5 펼치기, 7 클립보드 칩, 8 칩 닫기, 9 힌트, 100 이상 도구, 200 이상 AI 모드,
    // 1000 이상 후보.
    private val TOOL_KEY_BASE = 100
    /**
     * Ranges are told apart only by >= checks, so tool indices must stay below 100 and AI mode
     * indices below 800 for an id to decode back to its own kind.
     */
    private val AI_MODE_KEY_BASE = 200

    /** Candidate i has id 1000 + i. */
    private val CANDIDATE_KEY_BASE = 1000

    /**
     * Outside a composing surface only back, backspace, AI modes and the title area can be hit.
     * Int.MIN_VALUE is ExploreByTouchHelper's INVALID_ID, meaning no virtual view at that point.
     */
    override fun getVirtualViewAt(x: Float, y: Float): Int {
        if (!barView.isComposingSurface) {
            val (action, value) = barView.hitTest(x, y)
            return when (action) {
                // Example: hitTest returning (AI_MODE, 2) gives id 202.
                PressedKind.AI_MODE -> AI_MODE_KEY_BASE + value
                PressedKind.BACK -> 0
                PressedKind.BACKSPACE -> 1
                else -> if (!barView.isAiSurface && barView.hintRect().contains(x, y)) 2 else Int.MIN_VALUE
            }
        }
        // The composing hint and preparation rows are tested before hitTest, so they win over
        // anything hitTest would report in the same area.
        if (barView.isCandidateMode &&
            barView.layoutState.composingHint.isNotEmpty() &&
            barView.composingRect().contains(x, y)
        ) return 3
        // While a preparation label is shown it covers the whole candidate row, so no candidate
        // can be reached by touch.
        if (barView.layoutState.preparationLabel != null && barView.candidateRowRect().contains(x, y)) return 4
        val (action, value) = barView.hitTest(x, y)
        return when (action) {
            // 현재 페이지의 슬롯 위치를 후보 id 로 바꾼다.
            PressedKind.CANDIDATE -> CANDIDATE_KEY_BASE + value
            PressedKind.EXPAND -> 5
            PressedKind.TOOL -> TOOL_KEY_BASE + value
            PressedKind.CHIP -> 7
            PressedKind.CHIP_CLOSE -> 8
            PressedKind.HINT -> 9
            else -> Int.MIN_VALUE
        }
    }

    /**
     * Must list exactly the ids that the populate and perform methods handle for the current
     * surface.
     */
    override fun getVisibleVirtualViews(out: MutableList<Int>) {
        if (!barView.isComposingSurface) {
            out += 0
            // Back is always listed on these surfaces; backspace only when the bar allows it.
            if (barView.canBackspace()) out += 1
            if (barView.isAiSurface) {
                out += barView.aiModes.indices.map { AI_MODE_KEY_BASE + it }
            } else {
                out += 2
            }
            // Returning here keeps composing-surface ids off every other surface.
            return
        }
        if (barView.isCandidateMode) {
            if (barView.layoutState.composingHint.isNotEmpty()) out += 3
            if (barView.layoutState.preparationLabel != null) out += 4
            val pane = barView.candidateRowRect()
            // Only candidates whose rect meets the visible row pane are listed, so the id set
            // changes with scrolling. Example: hits 0 to 7 with only 3 to 6 on screen give ids
            // 1003 to 1006.
            out += barView.candidateHits
                .filter { RectF.intersects(barView.candidateRect(it), pane) }
                .map { CANDIDATE_KEY_BASE + it.index }
            if (barView.layoutState.candidates.isNotEmpty()) out += 5
        } else {
            out += barView.visibleTools().map { TOOL_KEY_BASE + it }
            // The paste chip and its close button replace the hint; the hint is listed only when
            // it is not blank and is tappable.
            if (barView.layoutState.pasteChip != null) {
                out += 7
                out += 8
            } else if (barView.layoutState.hint.isNotBlank() && barView.layoutState.hintTappable) {
                out += 9
            }
        }
    }

    /**
     * The host is made scrollable only in candidate mode, and only when there is horizontal
     * overflow or another prediction page. Example: maxScroll 0 with hasMore true gives a
     * scrollable node with forward only.
     */
    override fun onPopulateNodeForHost(node: AccessibilityNodeInfoCompat) {
        if (barView.isCandidateMode) {
            if (barView.maxScroll() <= 0f && barView.layoutState.predictionPage?.hasMore != true) return
            node.unwrap().isScrollable = true
            if (barView.currentScroll() < barView.maxScroll() || barView.layoutState.predictionPage?.hasMore == true) {
                node.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)
            }
            // Backward is offered only after scrolling away from the start.
            if (barView.currentScroll() > 0f) {
                node.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)
            }
        }
    }

    /**
     * Branches run in a fixed order. The informational nodes 4, 3 and 2 return before the Button
     * defaults are applied, so they are not offered a click.
     */
    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
        val info = node.unwrap()
        if (virtualViewId == 4) {
            node.className = "android.widget.ProgressBar"
            node.contentDescription = barView.layoutState.preparationLabel ?: ""
            // A polite live region makes accessibility services announce changes to the
            // preparation label.
            info.liveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
            node.setBoundsInScreen(barView.toRect(barView.candidateRowRect()))
            return
        }
        // Outside candidate mode, id 3 falls through every branch to the empty fallback at the
        // end.
        if (virtualViewId == 3 && barView.isCandidateMode) {
            node.className = "android.widget.TextView"
            info.text = barView.layoutState.composingHint
            node.setBoundsInScreen(barView.toRect(barView.composingRect()))
            return
        }
        if (!barView.isComposingSurface && virtualViewId == 2) {
            node.className = "android.widget.TextView"
            node.contentDescription = barView.layoutState.surfaceTitle
            info.isFocusable = true
            node.setBoundsInScreen(barView.toRect(barView.hintRect()))
            return
        }
        // Defaults for every remaining id; later branches may override clickability and add long
        // click.
        node.className = "android.widget.Button"
        info.isClickable = true
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK)
        // The same index is looked up in both candidates and candidateHits. A stale id gets an
        // empty description and a 1x1 box, because the helper requires bounds on every populated
        // node.
        if (virtualViewId >= 1000) {
            val widgetIndex = virtualViewId - CANDIDATE_KEY_BASE
            val target = barView.layoutState.candidates.getOrNull(widgetIndex)
            val widget = barView.candidateHits.getOrNull(widgetIndex)
            if (target == null || widget == null) {
                node.contentDescription = ""
                node.setBoundsInScreen(Rect(0, 0, 1, 1))
                return
            }
            // Example: candidate index 2 is described as position 3, unless index 0 gets the
            // first-correction wording under correctionMark with a CORRECT source.
            node.contentDescription =
                if (
                    barView.correctionMark &&
                    barView.layoutState.source == CandidateSourceType.CORRECT &&
                    widgetIndex == 0
                ) {
                    context.getString(R.string.cd_first_correction, target.resolveDisplayName())
                } else {
                    context.getString(R.string.cd_candidate, widgetIndex + 1, target.resolveDisplayName())
                }
            info.isEnabled = barView.layoutState.candidateActionsEnabled
            info.isClickable = barView.layoutState.candidateActionsEnabled
            // Long click is never offered for CALCULATE results, which matches the perform method
            // refusing it.
            node.isLongClickable =
                barView.layoutState.candidateActionsEnabled && barView.layoutState.source != CandidateSourceType.CALCULATE
            node.isSelected = widgetIndex == 0
            // Reads back the flag just set to decide whether to add the long-click action.
            if (info.isLongClickable) {
                info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK)
            }
            node.setBoundsInScreen(barView.toRect(barView.candidateRect(widget)))
            return
        }

        // The cast relies on isAiSurface meaning the surface is an AiMode; any other surface throws
        // ClassCastException here.
        if (barView.isAiSurface && virtualViewId >= AI_MODE_KEY_BASE) {
            // Example: id 203 gives index 3; the node is selected when the AI surface's mode
            // equals aiModes[3].
            val index = virtualViewId - AI_MODE_KEY_BASE
            node.contentDescription = barView.createTool(index).label
            val surface = barView.layoutState.surface as AiMode
            node.isSelected = surface.mode == barView.aiModes[index]
            node.setBoundsInScreen(barView.toRect(barView.aiModeRect(index)))
            return
        }
        if (!barView.isComposingSurface && virtualViewId == 1) {
            node.contentDescription = context.getString(
                if (barView.isClipboardSurface) 2131427523 else if (barView.isPhraseSurface) 2131427943 else 2131427648,
            )
            // 클립보드·상용구 표면에서는 길게 누르기 동작이 없다.
            val longClickable = !(barView.isClipboardSurface || barView.isPhraseSurface)
            node.isLongClickable = longClickable
            if (longClickable) {
                info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK)
            }
            node.setBoundsInScreen(barView.toRect(barView.backspaceRect()))
            return
        }
        // Only reached with id 0 on a non-composing surface.
        if (!barView.isComposingSurface && virtualViewId == 0) {
            node.contentDescription = context.getString(R.string.cd_back)
            node.setBoundsInScreen(barView.toRect(barView.backRect()))
            return
        }
        // A tool id indexes layoutState.tools, but its bounds come from its place in visibleTools.
        // Example: visibleTools [0, 1, 4, 8] and id 104 give slot 2 of 4. A hidden tool gets a 1x1
        // placeholder.
        if (virtualViewId >= TOOL_KEY_BASE) {
            val index = virtualViewId - TOOL_KEY_BASE
            val toolItem = barView.layoutState.tools.getOrNull(index)
            node.contentDescription = toolItem?.label ?: ""
            node.isLongClickable = toolItem?.action == SurfaceAction.KEYBOARD
            if (info.isLongClickable) {
                info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK)
            }
            val order = barView.visibleTools()
            val visibleIndex = order.indexOf(index)
            node.setBoundsInScreen(
                if (visibleIndex >= 0) {
                    barView.toRect(barView.toolSlotRect(visibleIndex, order.size))
                } else {
                    Rect(0, 0, 1, 1)
                },
            )
            return
        }
        if (virtualViewId == 5) {
            node.contentDescription =
                context.getString(if (barView.isPredictState) R.string.cd_expand_predictions else R.string.cd_expand)
            node.setBoundsInScreen(barView.toRect(barView.expandButtonRect()))
            return
        }
        // Reuses barView's drawRect as scratch space instead of allocating, overwriting whatever
        // it held.
        val drawingRect = barView.drawRect
        if (virtualViewId == 7) {
            node.contentDescription = context.getString(
                R.string.cd_clipboard_chip,
                barView.layoutState.pasteChip ?: "",
            )
            drawingRect.set(barView.toolRowRect())
            val closeRect = barView.closeButtonRect(drawingRect)
            // The chip fills the tool row minus the close button. In RTL the button sits on the
            // left, so the chip starts at its right edge; otherwise the chip ends at its left
            // edge.
            if (barView.isRtl) drawingRect.left = closeRect.right else drawingRect.right = closeRect.left
            node.setBoundsInScreen(barView.toRect(drawingRect))
            return
        }
        if (virtualViewId == 8) {
            node.contentDescription = context.getString(R.string.cd_dismiss_clipboard_chip)
            drawingRect.set(barView.toolRowRect())
            node.setBoundsInScreen(barView.toRect(barView.closeButtonRect(drawingRect)))
            return
        }
        if (virtualViewId == 9) {
            node.contentDescription = barView.layoutState.hint
            node.setBoundsInScreen(barView.toRect(barView.toolRowRect()))
            return
        }
        // Fallback for ids that no branch claims.
        node.contentDescription = ""
        node.setBoundsInScreen(Rect(0, 0, 1, 1))
    }

    /**
     * Returns true only when the action was handled. The special long clicks are checked before
     * the generic candidate gate, and everything after them accepts only ACTION_CLICK.
     */
    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        if (virtualViewId == 3 || virtualViewId == 4) return false
        if (!barView.isComposingSurface && virtualViewId == 2) return false
        if (!barView.isComposingSurface && virtualViewId == 1) {
            if (!barView.isClipboardSurface && !barView.isPhraseSurface && action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
                // On clipboard and phrase surfaces a long click on backspace falls through and is
                // refused by the click-only check below.
                barView.listener?.flushSession(false)
                return true
            }
        }
        // Only the KEYBOARD tool answers a long click, by playing the key sound and then opening
        // the IME picker. Long clicks on other tools end in false.
        if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK && virtualViewId >= TOOL_KEY_BASE) {
            if (barView.layoutState.tools.getOrNull(virtualViewId - TOOL_KEY_BASE)?.action == SurfaceAction.KEYBOARD) {
                barView.listener?.playKeySound()
                barView.listener?.showImePicker()
                return true
            }
        }
        // Disabled candidates refuse every action.
        if (virtualViewId >= 1000 && !barView.layoutState.candidateActionsEnabled) return false
        if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK &&
            virtualViewId >= 1000
        ) {
            // A long click selects the candidate and a click commits it. Both pass
            // layoutState.queryIdentity along with the candidate, and a stale index returns false.
            if (barView.layoutState.source == CandidateSourceType.CALCULATE) return false
            val candidate = barView.layoutState.candidates.getOrNull(virtualViewId - CANDIDATE_KEY_BASE) ?: return false
            barView.listener?.selectCandidate(candidate, barView.layoutState.queryIdentity)
            return true
        }
        if (action != AccessibilityNodeInfo.ACTION_CLICK) return false
        if (virtualViewId >= 1000) {
            val candidate = barView.layoutState.candidates.getOrNull(virtualViewId - CANDIDATE_KEY_BASE) ?: return false
            barView.listener?.commitCandidate(candidate, barView.layoutState.queryIdentity)
            return true
        }
        if (barView.isAiSurface && virtualViewId >= AI_MODE_KEY_BASE) {
            barView.performAction(PressedKind.AI_MODE, virtualViewId - AI_MODE_KEY_BASE)
            return true
        }
        if (!barView.isComposingSurface && virtualViewId == 0) {
            barView.performAction(PressedKind.BACK, 0)
            return true
        }
        if (!barView.isComposingSurface && virtualViewId == 1) {
            barView.performAction(PressedKind.BACKSPACE, 0)
            return true
        }
        // Must come after the candidate and AI mode checks, because those ids are also 100 or
        // more.
        if (virtualViewId >= TOOL_KEY_BASE) {
            barView.performAction(PressedKind.TOOL, virtualViewId - TOOL_KEY_BASE)
            return true
        }
        if (virtualViewId == 5) {
            barView.performAction(PressedKind.EXPAND, 0)
            return true
        }
        if (virtualViewId == 7) {
            barView.performAction(PressedKind.CHIP, 0)
            return true
        }
        if (virtualViewId == 8) {
            barView.performAction(PressedKind.CHIP_CLOSE, 0)
            return true
        }
        if (virtualViewId == 9) {
            barView.performAction(PressedKind.HINT, 0)
            return true
        }
        return false
    }
}
