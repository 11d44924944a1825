/*
 * Exposes the keys of two kinds of custom-drawn host view as virtual accessibility nodes through
 * ExploreByTouchHelper. The kind passed in picks the host: KIND_SELECTION casts it to EditPadView
 * and uses positions in its keys list as ids, while any other value casts it to KeyboardView. For
 * the keyboard, ids below VID_BASE_SYLLABLE are positions in touchHits and ids from that base up
 * are syllable rail items. Hit testing, the visible id list, node population and action dispatch
 * all read the host's current lists on each call, so an id stays valid only while those lists are
 * unchanged.
 */
package app.accessibility2

import android.graphics.Rect
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.customview.widget.ExploreByTouchHelper
import cn.alsano.ime.keyboard.model.KeyType
import cn.alsano.ime.R
import cn.alsano.ime.keyboard.model.KeySpec
import ime.bar.KeyboardView
import ime.bar.EditorAction
import ime.session.EditAction
import ime.session.ImeController

/**
 * The host must be an EditPadView when kind is KIND_SELECTION and a KeyboardView otherwise; a
 * mismatch fails at the cast in every callback.
 */
class KeyboardAccessHelper(
    private val host: View,
    private val kind: Int,
) : ExploreByTouchHelper(host) {

    /**
     * Returns Int.MIN_VALUE, the helper's invalid id, when no key or item lies under the point.
     */
    override fun getVirtualViewAt(x: Float, y: Float): Int = when (kind) {
        KIND_SELECTION -> {
            val vhost = host as EditPadView
            vhost.keys.indexOfFirst { it.bounds.contains(x, y) }.let { if (it < 0) Int.MIN_VALUE else it }
        }
        else -> {
            val vhost = host as KeyboardView
            // The syllable rail is tested before the keys, so a point inside the scroll area never
            // resolves to a keyboard key; scroll index 3 becomes id 10003.
            if (vhost.isInScrollArea(x, y)) {
                val scrollIndex = vhost.scrollIndexAt(x, y)
                if (scrollIndex < 0) Int.MIN_VALUE else scrollIndex + VID_BASE_SYLLABLE
            } else {
                val hit = vhost.findKeyAt(x, y)
                // Matching by identity turns the hit back into its position in touchHits, which is
                // the id that every other callback expects.
                val idx = vhost.touchHits.indexOfFirst { it === hit }
                if (idx < 0) Int.MIN_VALUE else idx
            }
        }
    }

    override fun getVisibleVirtualViews(virtualViewIds: MutableList<Int>) {
        when (kind) {
            KIND_SELECTION -> {
                val vhost = host as EditPadView
                vhost.keys.indices.forEach { virtualViewIds.add(it) }
            }
            else -> {
                val vhost = host as KeyboardView
                vhost.touchHits.indices.forEach { virtualViewIds.add(it) }
                // Syllables get ids only within the rail's visibleRange and only once the rail has
                // a size, so off-screen items are not reported.
                val rail = vhost.syllableLayout
                if (rail.hasSize) rail.visibleRange().forEach { virtualViewIds.add(it + VID_BASE_SYLLABLE) }
            }
        }
    }

    override fun onPerformActionForVirtualView(virtualViewId: Int, action: Int, arguments: android.os.Bundle?): Boolean {
        when (kind) {
            KIND_SELECTION -> {
                val vhost = host as EditPadView
                val key = vhost.keys.getOrNull(virtualViewId)
                // Click and long click on a selection key both run the same performAction; any
                // other action, or an id with no key, is refused.
                return if (key != null && (action == AccessibilityNodeInfo.ACTION_CLICK ||
                            action == AccessibilityNodeInfo.ACTION_LONG_CLICK)
                ) {
                    vhost.performAction(key); true
                } else false
            }
            else -> {
                val vhost = host as KeyboardView
                // A disabled keyboard refuses every action, which matches the disabled,
                // unfocusable state given to its nodes.
                if (!vhost.isEnabled) return false
                // Any id at or above VID_BASE_SYLLABLE is read as a syllable item, so key ids must
                // stay below it; id 10003 fires rail key 3.
                if (virtualViewId >= VID_BASE_SYLLABLE) {
                    if (action != AccessibilityNodeInfo.ACTION_CLICK) return false
                    vhost.fireKey(virtualViewId - VID_BASE_SYLLABLE)
                } else if (action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
                    val hit = vhost.touchHits.getOrNull(virtualViewId) ?: return false
                    val key = hit.key
                    when {
                        key.text == NNBSP -> vhost.listener?.let {
                            (it as ImeController).handleKeyInput(KeySpec(KeyType.SUFFIXES), null)
                        }
                        key.type == KeyType.GLOBE -> vhost.listener?.let {
                            (it as ImeController).onToolbarAction(EditAction.KEYBOARD)
                        }
                        key.type == KeyType.SPACE -> vhost.listener?.let {
                            val controller = it as ImeController
                            // Long-pressing space switches keyboards when auto-correct is disabled
                            // and otherwise calls dismissPanel(true).
                            if (controller.autoCorrectDisabled) controller.onToolbarAction(EditAction.KEYBOARD)
                            else controller.dismissPanel(true)
                        }
                        key.type == KeyType.ENTER && vhost.showEnterHint -> vhost.listener?.let {
                            (it as ImeController).refreshEditorInfo()
                        }
                        else -> return false
                    }
                } else {
                    if (action != AccessibilityNodeInfo.ACTION_CLICK) return false
                    vhost.touchHits.getOrNull(virtualViewId)?.let { hit ->
                        vhost.listener?.sendKey(hit.key)
                    }
                }
                // Reports the action as handled on every path that reaches here, whether or not a
                // listener was present.
                return true
            }
        }
    }

    override fun onPopulateNodeForVirtualView(virtualViewId: Int, node: AccessibilityNodeInfoCompat) {
        when (kind) {
            KIND_SELECTION -> {
                val vhost = host as EditPadView
                // A stale id gets an empty 1x1 node: the helper requires bounds for every node.
                val key = vhost.keys.getOrNull(virtualViewId) ?: run {
                    node.setContentDescription("")
                    node.setBoundsInParent(Rect(0, 0, 1, 1))
                    return
                }
                node.setClassName("android.widget.Button")
                node.setContentDescription(vhost.labelFor(key))
                node.setFocusable(true)
                node.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                // Checked only for the key whose action is SELECT_TOGGLE, and only while the pad
                // is selecting.
                node.setChecked(key.action == ApiException.SELECT_TOGGLE && vhost.selecting)
                // Only repeatable keys advertise long click, although
                // onPerformActionForVirtualView accepts a long click on any selection key.
                if (key.repeatable) {
                    node.setLongClickable(true)
                    node.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK)
                }
                node.setBoundsInParent(Rect(
                    key.bounds.left.toInt(),
                    key.bounds.top.toInt(),
                    key.bounds.right.toInt(),
                    key.bounds.bottom.toInt(),
                ))
            }
            else -> {
                val vhost = host as KeyboardView
                if (virtualViewId >= VID_BASE_SYLLABLE) {
                    val index = virtualViewId - VID_BASE_SYLLABLE
                    val rail = vhost.syllableLayout
                    val text = rail.items.getOrNull(index)
                    // A missing item, or a rail that has no size yet, gets the same placeholder
                    // node as a stale key id.
                    if (text == null || !rail.hasSize) {
                        node.setContentDescription("")
                        node.setBoundsInParent(Rect(0, 0, 1, 1))
                        return
                    }
                    node.setClassName("android.widget.Button")
                    // While the rail is active, each item is announced either as selected or as an
                    // option, depending on isVisibleIndex; an inactive rail reads the bare text.
                    node.setContentDescription(
                        if (!rail.active) text
                        else if (rail.isVisibleIndex(index))
                            vhost.context.getString(R.string.kb_acc_syllable_selected, text)
                        else
                            vhost.context.getString(R.string.kb_acc_syllable_option, text)
                    )
                    node.setChecked(rail.isVisibleIndex(index))
                    node.setEnabled(vhost.isEnabled)
                    node.setFocusable(vhost.isEnabled)
                    if (vhost.isEnabled) node.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                    // Item edges are clamped into the rail, so a partly scrolled item is clipped:
                    // with top 100, bottom 300, itemTop 80 and itemHeight 40, the node spans 100
                    // to 120.
                    node.setBoundsInParent(Rect(
                        rail.left.toInt(),
                        rail.itemTop(index).coerceIn(rail.top, rail.bottom).toInt(),
                        rail.right.toInt(),
                        (rail.itemTop(index) + rail.itemHeight).coerceIn(rail.top, rail.bottom).toInt(),
                    ))
                    return
                }
                val hit = vhost.touchHits.getOrNull(virtualViewId)
                if (hit == null) {
                    node.setContentDescription("")
                    node.setBoundsInParent(Rect(0, 0, 1, 1))
                    return
                }
                val k = hit.key
                val type = k.type
                val label = k.label
                // Character keys read their display label, except the apostrophe key, whose
                // wording depends on raised; the enter key's wording follows the current editor
                // action.
                node.setContentDescription(when (type) {
                    KeyType.CHAR ->
                        if (vhost.isApostropheKey(k)) {
                            vhost.context.getString(
                                if (vhost.raised) R.string.kb_acc_apostrophe_popup else R.string.kb_acc_apostrophe,
                            )
                        } else {
                            vhost.displayLabel(k)
                        }
                    KeyType.SUFFIXES ->
                        vhost.context.getString(R.string.kb_acc_cycle_hint)
                    KeyType.BACKSPACE ->
                        vhost.context.getString(R.string.kb_acc_delete_hint)
                    KeyType.SPACE ->
                        k.getDisplayLabel()
                    KeyType.ENTER -> vhost.context.getString(
                        when (vhost.enterAction) {
                            EditorAction.GO -> R.string.kb_acc_enter_go
                            EditorAction.SEARCH -> R.string.kb_acc_enter_search
                            EditorAction.SEND -> R.string.kb_acc_enter_send
                            EditorAction.NEXT -> R.string.kb_acc_enter_next
                            EditorAction.DONE -> R.string.kb_acc_enter_done
                            EditorAction.PREVIOUS -> R.string.kb_acc_enter_previous
                            EditorAction.TRANSLATE -> R.string.kb_acc_enter_go_later
                            EditorAction.ENTER -> R.string.kb_acc_enter_hint
                        },
                    )
                    KeyType.LAYER, KeyType.SYMBOLS -> vhost.context.getString(
                        R.string.kb_acc_globe_double_hint, k.getDisplayLabel(),
                    )
                    KeyType.SHIFT ->
                        label ?: vhost.context.getString(R.string.kb_acc_shift_toggle)
                    KeyType.STACK ->
                        vhost.context.getString(R.string.kb_acc_compose_hint)
                    KeyType.GLOBE ->
                        vhost.context.getString(R.string.kb_acc_globe_hint)
                    KeyType.STRIP -> ""
                    KeyType.EMOJI, KeyType.RESET_COMPOSING, KeyType.VOICE ->
                        label ?: vhost.context.getString(R.string.kb_acc_angle_regular)
                    else -> throw NoWhenBranchMatchedException()
                })
                node.setClassName("android.widget.Button")
                val rect = hit.bounds
                // Bounds grow by half the key padding on each side and by half the hit slop above
                // and below, clamped to the view: a left edge of 2 with keyPadding 8 gives 0, not
                // -2.
                node.setBoundsInParent(Rect(
                    (rect.left - vhost.keyPadding / 2f).coerceAtLeast(0f).toInt(),
                    (rect.top - vhost.hitSlop / 2f).coerceAtLeast(0f).toInt(),
                    (vhost.keyPadding / 2f + rect.right).coerceAtMost(vhost.width.toFloat()).toInt(),
                    (vhost.hitSlop / 2f + rect.bottom).coerceAtMost(vhost.height.toFloat()).toInt(),
                ))
                // The checked state is chosen by the key type's enum position rather than by name,
                // so it depends on the order in which KeyType declares its values.
                node.setChecked(when (type.ordinal) {
                    0 -> vhost.isApostropheKey(k) && vhost.raised
                    1 -> vhost.uppercase
                    8 -> vhost.stackActive
                    else -> false
                })
                node.setEnabled(vhost.isEnabled)
                node.setFocusable(vhost.isEnabled)
                if (vhost.isEnabled) node.addAction(AccessibilityNodeInfo.ACTION_CLICK)
                // Mirrors the long-click cases in onPerformActionForVirtualView, and applies only
                // while the keyboard is enabled.
                if (vhost.isEnabled &&
                    (k.text == NNBSP || type in listOf(KeyType.GLOBE, KeyType.SPACE) ||
                            (type == KeyType.ENTER && vhost.showEnterHint))
                ) {
                    node.setLongClickable(true)
                    node.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK)
                }
            }
        }
    }

    companion object {
        const val KIND_SELECTION = 0

        // Virtual view ids from this base on address syllable items.
        private const val VID_BASE_SYLLABLE = 10_000
        private const val NNBSP = "\u202F"
    }
}
