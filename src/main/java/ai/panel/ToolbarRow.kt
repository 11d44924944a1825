/*
 * Builds a start-aligned toolbar row, 36dp tall, inside a FrameLayout. The row holds a label that
 * takes the spare width and a 16dp indicator showing the collapse icon in the theme's dim text
 * color.
 */
package ai.panel

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import ime.bar.ActionKind

class ToolbarRow(w: VoiceToolbarView) {
    val root: FrameLayout = FrameLayout(w.context)
    val row: LinearLayout = LinearLayout(w.context)
    val label: AutoSizeTextView = AutoSizeTextView(w.context)
    val indicator: IndicatorView = IndicatorView(w.context, ActionKind.COLLAPSE, w.theme.candidateTextDim)

    init {
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val density = w.density
        row.setPaddingRelative((14f * density).toInt(), 0, (10f * density).toInt(), 0)
        // The row takes its drawable state from root, so pressing or focusing root restyles the
        // row.
        row.isDuplicateParentStateEnabled = true
        // Weight 1 lets the label take the row's leftover width, which pushes the indicator to the
        // end.
        row.addView(
            label,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        )
        val indicatorSize = (16f * density).toInt()
        row.addView(indicator, LinearLayout.LayoutParams(indicatorSize, indicatorSize).apply {
            marginStart = (4f * density).toInt()
        })
        root.addView(
            row,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (36f * density).toInt(),
                Gravity.START or Gravity.CENTER_VERTICAL
            )
        )
        // Root, not row, is the target for focus and accessibility.
        root.isFocusable = true
        root.accessibilityDelegate = RoleAccessibilityDelegate(4)
    }
}
