/*
 * Describes the parts of four kinds of host view as virtual accessibility items, chosen by mode: a
 * candidate bar (0), an emoji picker (1), a value slider (2) and, for any other value, a view
 * split into two halves. Every override branches on mode first. Branches that touch the host cast
 * view to that mode's type, so a mode that doesn't match the view throws ClassCastException. e
 * turns a point into a virtual id, f lists the ids now on screen, k fills a node for one id, i
 * runs an action on one id and j sets up the host's own node.
 */
package app.accessibility2

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import app.compose.ui.clampFloat
import app.accessibility.e_2
import h1.b_2
import ime.bar.SideSwitchView
import ime.bar.resolveDisplayName
import ime.session2.CandidateSourceType

/**
 * context is used only for getString. view is both handed to b_2 and cast inside each mode's
 * branch.
 */
class ExploreAccessHelper(
    val view: View,
    val context: Context,
    val mode: Int,
) : b_2(view) {
    /**
     * Returns the virtual id under the point, or Int.MIN_VALUE when no item lies there.
     */
    override fun e(
        x: Float,
        y: Float,
    ): Int =
        when (mode) {
            MODE_CANDIDATE -> {
                val candidateView = view as CandidateView
                // The vertical layout tests its regions in a fixed order: header, vertical list,
                // function buttons, then candidates. The first hit wins.
                if (candidateView.isVerticalList()) {
                    // The header exists only while state text is non-empty, and it spans y from 0
                    // up to 24 dp, for example 0 to 48 px at density 2.
                    if (candidateView.state.text.isNotEmpty() && y >= 0f && y < 24f * candidateView.density) {
                        HEADER_ID
                    } else if (candidateView.verticalList.containsPoint(x, y)) {
                        val index = candidateView.verticalList.indexAt(x, y)
                        // A point inside the list area but on no item gives no hit here. It does
                        // not fall through to the function buttons.
                        if (index >= 0) VERTICAL_ITEM_BASE + index else Int.MIN_VALUE
                    } else {
                        // A function id is FUNCTION_BASE plus the function's ordinal, so ordinal 2
                        // gives 2147473649.
                        candidateView.findFunctionAt(x, y)?.let { FUNCTION_BASE + it.ordinal }
                            ?: candidateView.findCandidateAt(x, y)?.column
                            ?: Int.MIN_VALUE
                    }
                } else {
                    // In the horizontal layout a candidate's column is itself the id, so the slots
                    // are ids 0, 1, 2 and so on.
                    candidateView.findCandidateAt(x, y)?.column ?: Int.MIN_VALUE
                }
            }

            MODE_EMOJI -> {
                // Points outside the view are rejected before any region test runs.
                if (x < 0 || x >= view.width || y < 0 || y >= view.height) return Int.MIN_VALUE
                val emojiView = view as EmojiPickerView
                when {
                    // A control index from controlAt is shifted by CONTROL_BASE, so controlAt
                    // returning 3 gives id 4. A negative index means no hit.
                    y < emojiView.categoryBarHeight() -> emojiView.controlAt(x).takeIf { it >= 0 }?.let { CONTROL_BASE + it } ?: Int.MIN_VALUE
                    // The category strip sits between the bar and gridTop, and it is tested only
                    // while the EMOJI category is current.
                    emojiView.currentCategory == EmojiCategory.EMOJI && y < emojiView.gridTop() -> {
                        emojiView.categoryAt(x).takeIf { it >= 0 }?.let { CATEGORY_BASE + it } ?: Int.MIN_VALUE
                    }

                    // Points at or below the grid's bottom edge match nothing.
                    y >= emojiView.gridBottom() -> Int.MIN_VALUE
                    else -> emojiView.gridIndexAt(x, y).takeIf { it >= 0 }?.let { GRID_BASE + it } ?: Int.MIN_VALUE
                }
            }

            MODE_DIALOG -> {
                // Hit-test regions are matched by their position in the slider's region enum.
                when ((view as ValueSliderView).hitTest(x, y).ordinal) {
                    // Ordinals 2 to 5 become ids 0 to 3, the same ids k bounds with the minus,
                    // plus, reset and done rects. Any other ordinal is no hit.
                    2 -> 0
                    3 -> 1
                    4 -> 2
                    5 -> 3
                    else -> Int.MIN_VALUE
                }
            }

            else -> {
                // The top half is id 0 and the bottom half id 1. With height 100, y 49.9 gives 0
                // and y 50 gives 1.
                if (y < (view as SideSwitchView).height / 2f) {
                    0
                } else {
                    1
                }
            }
        }

    /**
     * Appends the ids currently on screen to virtualViewIds, in the order each mode adds them.
     */
    override fun f(virtualViewIds: ArrayList<Int>) {
        when (mode) {
            MODE_CANDIDATE -> {
                val candidateView = view as CandidateView
                // The header id is added under the same condition e and k use for it: vertical
                // layout with non-empty text.
                if (candidateView.isVerticalList() && candidateView.state.text.isNotEmpty()) {
                    virtualViewIds.add(HEADER_ID)
                }
                if (candidateView.isVerticalList()) {
                    // Only rows in the visible range add ids. Each row covers hitTargets from
                    // start up to, but not including, end, and each entry contributes its column.
                    for (rowIndex in candidateView.rowLayout.visibleRows(candidateView.scrollOffset, candidateView.viewportHeight())) {
                        val row = candidateView.rowLayout.rows[rowIndex]
                        for (index in row.start until row.end) {
                            virtualViewIds.add(candidateView.hitTargets[index].column)
                        }
                    }
                } else {
                    // Horizontal layout keeps candidates whose bounds overlap the range from 0 to
                    // the view height. An entry partly outside still counts.
                    candidateView.hitTargets
                        .filter { candidate -> candidateView.getCandidateBounds(candidate).let { it.bottom >= 0f && it.top <= candidateView.height } }
                        .mapTo(virtualViewIds) { it.column }
                }
                if (candidateView.isVerticalList()) {
                    // Vertical items are listed only while the list is shown. Functions are listed
                    // only when enabled, although k can still fill a node for a disabled one.
                    if (candidateView.verticalList.isShown()) {
                        candidateView.verticalList.visibleRange().forEach { index ->
                            virtualViewIds.add(VERTICAL_ITEM_BASE + index)
                        }
                    }
                    candidateView.functions.filter(candidateView::isFunctionEnabled).forEach { function ->
                        virtualViewIds.add(FUNCTION_BASE + function.ordinal)
                    }
                }
            }

            MODE_EMOJI -> {
                // Controls 0 to 4, which are ids 1 to 5, are always listed before any categories.
                virtualViewIds.add(CONTROL_BASE)
                for (index in 1 until 4) {
                    virtualViewIds.add(CONTROL_BASE + index)
                }
                virtualViewIds.add(CONTROL_BASE + 4)
                val emojiView = view as EmojiPickerView
                if (emojiView.currentCategory == EmojiCategory.EMOJI) {
                    // fillCategoryRect overwrites the shared cellRect on every call, so that rect
                    // is scratch space and its values only hold until the next fill. Categories
                    // that overlap the view width at all are kept.
                    emojiView.layoutCategories().indices.forEach { index ->
                        val rect = emojiView.cellRect
                        emojiView.fillCategoryRect(rect, index)
                        if (rect.right > 0f && rect.left < emojiView.width) {
                            virtualViewIds.add(CATEGORY_BASE + index)
                        }
                    }
                }
                // Control 5, id 6, is always listed, and it comes after the category ids.
                virtualViewIds.add(CONTROL_BASE + 5)
                // The layout is ensured before reading its columns. A cell is skipped when indexOf
                // returns a negative index or its rect is empty, as in a short last row.
                val layout = emojiView.ensureLayout()
                emojiView.visibleRange().forEach { row ->
                    repeat(layout.columns) { column ->
                        val index = layout.indexOf(row, column)
                        if (index >= 0 && !emojiView.gridCellRect(index).isEmpty) {
                            virtualViewIds.add(GRID_BASE + index)
                        }
                    }
                }
            }

            MODE_DIALOG -> {
                // The slider always lists ids 0 to 3, even when a button is disabled. Disabled
                // ones get their state in k.
                for (i in 0 until 4) {
                    virtualViewIds.add(i)
                }
            }

            else -> {
                // The split view always has exactly two ids: 0 for the top half and 1 for the
                // bottom.
                virtualViewIds.add(0)
                virtualViewIds.add(1)
            }
        }
    }

    override fun k(
        virtualViewId: Int,
        node: e_2,
    ) {
        when (mode) {
            MODE_CANDIDATE -> {
                val baseInfo = node.a
                val candidateView = view as CandidateView
                // The header is filled only under the same condition used in e and f. Its width
                // and height are each at least 1 px, so width 0 still gives right edge 1.
                if (virtualViewId == HEADER_ID) {
                    if (candidateView.isVerticalList() && candidateView.state.text.isNotEmpty()) {
                        node.i("android.widget.TextView")
                        baseInfo.text = candidateView.state.text
                        node.k(candidateView.state.text)
                        node.g(
                            Rect(
                                0,
                                0,
                                candidateView.width.coerceAtLeast(1),
                                (24f * candidateView.density).toInt().coerceAtLeast(1),
                            ),
                        )
                    } else {
                        clearNode(node)
                    }
                } else {
                    // Every non-header id gets the Button class and ACTION_CLICK before its range
                    // is decoded, so ids that are cleared later keep both.
                    node.i("android.widget.Button")
                    node.j(true)
                    node.a(AccessibilityNodeInfo.ACTION_CLICK)
                    when {
                        // Ranges are tested from the highest base down, because FUNCTION_BASE >
                        // HEADER_ID > VERTICAL_ITEM_BASE. Function ids would otherwise pass the
                        // vertical-item test. An ordinal past the end of SideState clears the
                        // node.
                        virtualViewId >= FUNCTION_BASE -> {
                            val function = SideState.entries.getOrNull(virtualViewId - FUNCTION_BASE)
                            if (function == null) {
                                clearNode(node)
                            } else {
                                node.k(candidateView.getFunctionLabel(function))
                                node.l(candidateView.isFunctionEnabled(function))
                                val bounds = candidateView.getFunctionBounds(function)
                                node.g(Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
                            }
                        }

                        virtualViewId >= VERTICAL_ITEM_BASE -> {
                            // Word indices 0 to 9,998 fit below HEADER_ID, because HEADER_ID minus
                            // VERTICAL_ITEM_BASE is 9,999.
                            val wordIndex = virtualViewId - VERTICAL_ITEM_BASE
                            val word = candidateView.verticalList.items.getOrNull(wordIndex)
                            if (word == null) {
                                clearNode(node)
                            } else {
                                // isVisibleIndex picks between the selected and plain label
                                // strings, and the same flag is passed to o.
                                node.k(
                                    context.getString(
                                        if (candidateView.verticalList.isVisibleIndex(wordIndex)) R.string.candidate_word_selected else R.string.candidate_word,
                                        word,
                                    ),
                                )
                                node.o(candidateView.verticalList.isVisibleIndex(wordIndex))
                                // Item edges are clamped to the list's own top and bottom, so a
                                // cut-off item gets only its visible part. With a list spanning
                                // 100 to 400, an item at 380 with height 40 gets 380 to 400.
                                val top = clampFloat(
                                    candidateView.verticalList.itemTop(wordIndex),
                                    candidateView.verticalList.top,
                                    candidateView.verticalList.bottom,
                                )
                                val bottom = clampFloat(
                                    candidateView.verticalList.itemHeight() + candidateView.verticalList.itemTop(wordIndex),
                                    candidateView.verticalList.top,
                                    candidateView.verticalList.bottom,
                                )
                                node.g(Rect(candidateView.verticalList.left.toInt(), top.toInt(), candidateView.verticalList.right.toInt(), bottom.toInt()))
                            }
                        }

                        else -> {
                            // The hit target at position id must also carry column == id.
                            // Otherwise the node is cleared, because the lookup assumes hitTargets
                            // is indexed by column.
                            val candidate = candidateView.hitTargets.getOrNull(virtualViewId)?.takeIf { it.column == virtualViewId }
                            if (candidate == null) {
                                clearNode(node)
                            } else {
                                // The column also indexes candidates(). If no candidate is there,
                                // the node is cleared and k returns before any label or bounds are
                                // set.
                                val candidates = candidateView.candidates()
                                val candidateIndex = candidate.column
                                val resolvedCandidate = candidates.getOrNull(candidateIndex)
                                if (resolvedCandidate == null) {
                                    clearNode(node)
                                    return
                                }
                                node.k(
                                    when {
                                        // For CORRECT sources the first candidate gets the coded
                                        // label. Every other candidate gets a 1-based position, so
                                        // column 2 is labelled 3.
                                        candidateView.sourceType() == CandidateSourceType.CORRECT && candidateIndex == 0 ->
                                            context.getString(R.string.candidate_alternative_coded, resolvedCandidate.resolveDisplayName())

                                        else ->
                                            context.getString(R.string.candidate_alternative_index, candidateIndex + 1, resolvedCandidate.resolveDisplayName())
                                    },
                                )
                                // CALCULATE sources get false here, which matches i refusing a
                                // long click for them. ACTION_LONG_CLICK is added only when
                                // baseInfo already reports long-clickable.
                                node.n(candidateView.sourceType() != CandidateSourceType.CALCULATE)
                                node.o(candidateIndex == 0)
                                if (baseInfo.isLongClickable) {
                                    node.a(AccessibilityNodeInfo.ACTION_LONG_CLICK)
                                }
                                val bounds = candidateView.getCandidateBounds(candidate)
                                node.g(Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
                            }
                        }
                    }
                }
            }

            MODE_EMOJI -> {
                node.i("android.widget.Button")
                val emojiView = view as EmojiPickerView
                when {
                    // The thresholds nest, so grid ids must be tested before category ids. Id 1005
                    // is grid cell 5, id 105 is category 5 and id 3 is control 2.
                    virtualViewId >= GRID_BASE -> {
                        val index = virtualViewId - GRID_BASE
                        val description = emojiView.emojiAt(index)
                        // With no emoji at that index, the node gets an empty string and a 1×1
                        // rect at the origin, the same two calls clearNode makes.
                        if (description == null) {
                            node.k("")
                            node.g(Rect(0, 0, 1, 1))
                        } else {
                            node.a.text = description
                            val resolved =
                                if (emojiView.currentCategory == EmojiCategory.EMOJI) {
                                    // In the EMOJI category with a source, the lookup follows the
                                    // first locale's language: zh asks for the non-English name
                                    // and en for the English one. Other languages, or a null
                                    // lookup, fall back to the raw description.
                                    emojiView.source?.let { source ->
                                        when (emojiView.resources.configuration.locales[0].language) {
                                            "zh" -> source.lookup(description, english = false)
                                            "en" -> source.lookup(description, english = true)
                                            else -> null
                                        } ?: description
                                    } ?: description
                                } else {
                                    description
                                }
                            node.k(resolved)
                            node.j(true)
                            node.a(AccessibilityNodeInfo.ACTION_CLICK)
                            node.g(emojiView.gridCellRect(index))
                        }
                    }

                    virtualViewId >= CATEGORY_BASE -> {
                        val categoryIndex = virtualViewId - CATEGORY_BASE
                        val label = emojiView.layoutCategories().getOrNull(categoryIndex)
                        if (label == null) {
                            node.k("")
                            node.g(Rect(0, 0, 1, 1))
                        } else {
                            node.k(label.text)
                            // The node is passed to o as true only when the label's type equals
                            // selectedCategory.
                            node.o(label.type == emojiView.selectedCategory)
                            node.j(true)
                            node.a(AccessibilityNodeInfo.ACTION_CLICK)
                            val rect = emojiView.cellRect
                            emojiView.fillCategoryRect(rect, categoryIndex)
                            // f keeps any category that overlaps the view, so partly visible ones
                            // arrive here. Their rect is clipped to the range 0 to width before
                            // conversion.
                            rect.left = rect.left.coerceAtLeast(0f)
                            rect.right = rect.right.coerceAtMost(emojiView.width.toFloat())
                            node.g(EmojiPickerView.toBounds(rect))
                        }
                    }

                    else -> {
                        val control = virtualViewId - CONTROL_BASE
                        node.k(
                            when (control) {
                                0 -> context.getString(R.string.key_backspace)
                                4 -> context.getString(R.string.key_switch_keyboard)
                                5 -> context.getString(R.string.key_settings)
                                else -> emojiView.categoryLabels.getOrElse(control - 1) { "" }
                            },
                        )
                        // Controls 1 to 3 compare the current category's ordinal with control − 1.
                        if (control in 1 until 4) {
                            node.o(emojiView.currentCategory.ordinal == control - 1)
                        }
                        node.j(true)
                        node.a(AccessibilityNodeInfo.ACTION_CLICK)
                        // Only control 5 gets ACTION_LONG_CLICK, and only control 5 is passed to
                        // n(true).
                        if (control == 5) {
                            node.n(true)
                            node.a(AccessibilityNodeInfo.ACTION_LONG_CLICK)
                        }
                        // controlBounds writes into the shared cellRect, which is converted right
                        // after, before anything else can overwrite it.
                        emojiView.controlBounds(emojiView.cellRect, control)
                        node.g(EmojiPickerView.toBounds(emojiView.cellRect))
                    }
                }
            }

            MODE_DIALOG -> {
                val sliderView = view as ValueSliderView
                // Minus and plus follow canDecrement and canIncrement, while reset and done are
                // always enabled. ACTION_CLICK is offered only when enabled, which matches i
                // returning false for a blocked step.
                val enabled =
                    when (virtualViewId) {
                        0 -> sliderView.canDecrement()
                        1 -> sliderView.canIncrement()
                        else -> true
                    }
                node.i("android.widget.Button")
                node.l(enabled)
                node.j(enabled)
                if (enabled) {
                    node.a(AccessibilityNodeInfo.ACTION_CLICK)
                }
                when (virtualViewId) {
                    0 -> {
                        node.k(context.getString(R.string.slider_decrease))
                        node.g(sliderView.toBounds(sliderView.getMinusRect()))
                    }

                    1 -> {
                        node.k(context.getString(R.string.long_press_down))
                        node.g(sliderView.toBounds(sliderView.getPlusRect()))
                    }

                    2 -> {
                        node.k(context.getString(R.string.long_press_up))
                        node.g(sliderView.toBounds(sliderView.getResetRect()))
                    }

                    else -> {
                        node.k(context.getString(R.string.val_ok))
                        node.g(sliderView.toBounds(sliderView.getDoneButtonRect()))
                    }
                }
            }

            else -> {
                node.i("android.widget.Button")
                node.j(true)
                node.a(AccessibilityNodeInfo.ACTION_CLICK)
                node.k(
                    context.getString(
                        if (virtualViewId == 0) {
                            R.string.explore_one_hand_switch_side
                        } else {
                            R.string.explore_one_hand_exit
                        },
                    ),
                )
                val sideSwitchView = view as SideSwitchView
                // Integer division splits the halves, so height 101 gives 50: top rect 0 to 50 and
                // bottom rect 50 to 101.
                val middle = sideSwitchView.height / 2
                node.g(
                    if (virtualViewId == 0) {
                        Rect(0, 0, sideSwitchView.width, middle)
                    } else {
                        Rect(0, middle, sideSwitchView.width, sideSwitchView.height)
                    },
                )
            }
        }
    }

    /**
     * Returns whether the action on that id was handled.
     */
    override fun i(
        virtualViewId: Int,
        action: Int,
    ): Boolean =
        when (mode) {
            MODE_CANDIDATE -> {
                val candidateView = view as CandidateView
                when {
                    // The header never handles an action.
                    virtualViewId == HEADER_ID -> {
                        false
                    }

                    virtualViewId >= FUNCTION_BASE -> {
                        if (action != AccessibilityNodeInfo.ACTION_CLICK) {
                            false
                        } else {
                            // Only clicks are handled, and the result is performFunction's own. An
                            // ordinal outside SideState gives false.
                            SideState.entries.getOrNull(virtualViewId - FUNCTION_BASE)?.let(candidateView::performFunction) ?: false
                        }
                    }

                    virtualViewId >= VERTICAL_ITEM_BASE -> {
                        when (action) {
                            AccessibilityNodeInfo.ACTION_CLICK -> {
                                // Any click on a vertical id is handed to selectVerticalIndex
                                // without a bounds check here, and true is returned.
                                candidateView.selectVerticalIndex(virtualViewId - VERTICAL_ITEM_BASE)
                                true
                            }

                            else -> false
                        }
                    }

                    else -> {
                        // Candidate ids index candidates() directly. If no candidate is there,
                        // every action returns false.
                        val candidate = candidateView.candidates().getOrNull(virtualViewId) ?: return false
                        when (action) {
                            AccessibilityNodeInfo.ACTION_LONG_CLICK -> {
                                // A long click counts only for sources other than CALCULATE,
                                // matching k. Both the long click and the click return true even
                                // when listener is null.
                                if (candidateView.sourceType() != CandidateSourceType.CALCULATE) {
                                    candidateView.listener?.onCandidateHeld(candidate)
                                    true
                                } else {
                                    false
                                }
                            }

                            AccessibilityNodeInfo.ACTION_CLICK -> {
                                candidateView.listener?.selectCandidate(candidate)
                                true
                            }

                            else -> false
                        }
                    }
                }
            }

            MODE_EMOJI -> {
                val emojiView = view as EmojiPickerView
                when {
                    // Id 6 is CONTROL_BASE + 5. Its long click is checked before the click-only
                    // filter below and calls deleteBackward with first = false.
                    action == AccessibilityNodeInfo.ACTION_LONG_CLICK && virtualViewId == 6 -> {
                        emojiView.listener?.deleteBackward(first = false)
                        true
                    }

                    action != AccessibilityNodeInfo.ACTION_CLICK -> {
                        false
                    }

                    virtualViewId >= GRID_BASE -> {
                        // Grid clicks return commitEmojiAt's result. Category clicks return true
                        // even when no category exists at that index.
                        emojiView.commitEmojiAt(virtualViewId - GRID_BASE)
                    }

                    virtualViewId >= CATEGORY_BASE -> {
                        emojiView.layoutCategories().getOrNull(virtualViewId - CATEGORY_BASE)?.let { emojiView.selectCategory(it.type) }
                        true
                    }

                    else -> {
                        // The control index is the id minus CONTROL_BASE, so id 1 is control 0.
                        emojiView.handleControl(virtualViewId - CONTROL_BASE)
                        true
                    }
                }
            }

            MODE_DIALOG -> {
                if (action != AccessibilityNodeInfo.ACTION_CLICK) {
                    false
                } else {
                    val sliderView = view as ValueSliderView
                    when (virtualViewId) {
                        0 -> {
                            if (sliderView.canDecrement()) {
                                // Each press moves by 2, down for id 0 and up for id 1. It runs
                                // only when the matching can check allows it, and returns false
                                // otherwise.
                                sliderView.stepBy(-2)
                                true
                            } else {
                                false
                            }
                        }

                        1 -> {
                            if (sliderView.canIncrement()) {
                                sliderView.stepBy(2)
                                true
                            } else {
                                false
                            }
                        }

                        2 -> {
                            // Reset clears previewRowDp, sends key code 54 and refreshes the
                            // keyboard. It returns true even with no listener or service.
                            sliderView.listener?.service?.let { service ->
                                service.playKeySound()
                                service.previewRowDp = null
                                service.graph.settings.sendKeyCode(54)
                                service.refreshKeyboard()
                            }
                            true
                        }

                        else -> {
                            // Done clears previewRowDp and shows the keyboard. It returns true even
                            // with no listener or service.
                            sliderView.listener?.service?.let { service ->
                                service.playKeySound()
                                service.previewRowDp = null
                                service.showKeyboard()
                            }
                            true
                        }
                    }
                }
            }

            else -> {
                // Any id other than 0 runs the exit callback. The click still returns true when
                // the callback is null.
                if (action != AccessibilityNodeInfo.ACTION_CLICK) {
                    false
                } else {
                    val sideSwitchView = view as SideSwitchView
                    if (virtualViewId == 0) {
                        sideSwitchView.onSwitchSide?.invoke()
                    } else {
                        sideSwitchView.onExitOneHand?.invoke()
                    }
                    true
                }
            }
        }

    /**
     * Sets the class and scroll actions on the host's own node. The slider and the split view add
     * nothing.
     */
    override fun j(node: e_2) {
        when (mode) {
            MODE_CANDIDATE -> {
                node.i("android.widget.ScrollView")
                val candidateView = view as CandidateView
                // The node is made scrollable when content exceeds the view or the state is
                // expanded. Forward is offered only while the PAGE_DOWN function is enabled.
                if (candidateView.getMaxScroll() > 0f || candidateView.state.expanded) {
                    node.a.isScrollable = true
                    if (candidateView.isFunctionEnabled(SideState.PAGE_DOWN)) {
                        node.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)
                    }
                    val scrollOffset = candidateView.scrollOffset
                    candidateView.getMaxScroll()
                    // Backward needs an offset above 0.5, so an offset of 0.4 offers only forward.
                    if (scrollOffset > 0.5f) {
                        node.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)
                    }
                }
            }

            MODE_EMOJI -> {
                val emojiView = view as EmojiPickerView
                // The grid is scrollable only when its maximum scroll is positive. With a maximum
                // of 300 and a scroll of 300, only backward is offered, and at 0 only forward.
                if (emojiView.maxGridScroll() > 0f) {
                    node.a.isScrollable = true
                    if (emojiView.gridScroll < emojiView.maxGridScroll()) {
                        node.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)
                    }
                    if (emojiView.gridScroll > 0f) {
                        node.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD)
                    }
                }
            }

            else -> Unit
        }
    }

    companion object {
        // Gives a node an empty description and minimal bounds.
        @JvmStatic
        fun clearNode(node: e_2) {
            // Candidate mode calls this for every id it cannot resolve, and emoji mode repeats
            // these same two calls inline.
            node.k("")
            node.g(Rect(0, 0, 1, 1))
        }
    }
}

/**
 * Any mode value outside 0 to 2 selects the two-half view's branch.
 */
private const val MODE_CANDIDATE = 0
private const val MODE_EMOJI = 1
private const val MODE_DIALOG = 2

// Virtual view ids used by the candidate and emoji modes.
private const val CONTROL_BASE = 1
/**
 * Controls use ids 1 to 6. Category indices up to 899 stay below GRID_BASE.
 */
private const val CATEGORY_BASE = 100
private const val GRID_BASE = 1000
/**
 * VERTICAL_ITEM_BASE is Int.MAX_VALUE − 20,000, FUNCTION_BASE is Int.MAX_VALUE − 10,000 and
 * HEADER_ID is FUNCTION_BASE − 1. Candidate columns and grid ids must therefore stay below
 * VERTICAL_ITEM_BASE.
 */
private const val VERTICAL_ITEM_BASE = 2147463647
private const val HEADER_ID = 2147473646
private const val FUNCTION_BASE = 2147473647
