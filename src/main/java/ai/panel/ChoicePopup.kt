package ai.panel

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.accessibility2.PopupMenu
import app.bridge.AppUiHelpers
import ime.bar.ActionKind
import ime.bar.KeyboardTheme
import ime.session.ViewRunnable

/**
 * A list of [MenuOption]s shown over the keyboard next to an anchor (a language picker); the
 * checked option carries a check mark. Choosing one closes the list first, then runs it.
 */
class ChoicePopup(val context: Context) {
    val density = context.resources.displayMetrics.density
    private val popup = PopupMenu(context)

    val isShowing: Boolean get() = popup.container != null

    fun show(anchor: View, theme: KeyboardTheme, options: List<MenuOption>, typeface: Typeface?) {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (option in options) {
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = (48 * density).toInt()
                setPadding((12 * density).toInt(), 0, (10 * density).toInt(), 0)
                background = RippleDrawable(ColorStateList.valueOf(theme.keyFillPressed), null, GradientDrawable().apply { setColor(theme.keyFill) })
                contentDescription = option.label
                isSelected = option.checked
                accessibilityDelegate = RoleAccessibilityDelegate(5)
                setOnClickListener {
                    // The list is closed before the choice runs, so the choice never sees it open.
                    dismiss()
                    option.onChoose()
                }
            }
            val label = TextView(context).apply {
                text = option.label
                textSize = 14f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setTextColor(if (option.checked) theme.keyFillAccent else theme.candidateText)
                this.typeface = if (AiPanelView.containsMongolian(option.label) && typeface != null) typeface else AppUiHelpers.typefaceFor(context, option.label)
            }
            row.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            val check = IndicatorView(context, ActionKind.CHECK, theme.keyFillAccent)
            check.visibility = if (option.checked) View.VISIBLE else View.INVISIBLE
            row.addView(check, LinearLayout.LayoutParams((16 * density).toInt(), (16 * density).toInt()))
            list.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        val content = ScrollView(context).apply {
            background = GradientDrawable().apply {
                cornerRadius = 12 * density
                setColor(theme.previewBackground)
                setStroke(maxOf(1, density.toInt()), theme.candidateDivider)
            }
            addView(list)
        }
        popup.show(anchor, content, (240 * density).toInt(), (320 * density).toInt())
        // The checked option is scrolled into view once the list is laid out.
        val checkedIndex = options.indexOfFirst { it.checked }
        if (checkedIndex >= 0) content.post(ViewRunnable(content, list, checkedIndex, this))
    }

    fun dismiss() = popup.dismiss()
}
