/*
 * Builds a symbol keyboard from three parts: a scrolling tab list on the left, a scrolling symbol
 * grid in the middle, and a key column on the right with back, more/less and delete. Tab 0 merges
 * the current candidates with its built-in group and drops duplicates, while the other tabs show a
 * fixed group. onMeasure derives the grid's column count from the width and splits the height into
 * five rows shared by all three parts. It rebuilds the grid or reassigns row params only when
 * those values change. refreshRunnable rebuilds all content and is removed from the queue when the
 * panel is hidden or detached.
 */
package app.accessibility2

import ai.panel.ActionClickListener
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ai.panel.RoleAccessibilityDelegate
import cn.alsano.ime.R
import ime.bar.FontFallback
import ime.bar.KeyboardTheme

internal class SymbolPanel(context: Context) : LinearLayout(context) {
    /** Gets a symbol to type and whether the panel is expanded. */
    @JvmField var onInsert: ((String, Boolean) -> Unit)? = null
    @JvmField var onBack: (() -> Unit)? = null
    /** Gets whether the delete repeats (false for a tap). */
    @JvmField var onBackspace: ((Boolean) -> Unit)? = null
    /**
     * Extra symbols shown first on tab 0. Assigning this list does not rebuild the grid.
     */
    internal var candidates: List<String> = emptyList()
    /**
     * Symbols per grid row, kept between 1 and 4 by onMeasure.
     */
    internal var columnCount: Int = 4
    @JvmField var selectedTab = 0
    @JvmField var expanded = false
    internal var pressed = false
    /** Set when a press on the delete key left it, so its release does not delete. */
    @JvmField var touchEnabled = false
    internal var theme: KeyboardTheme = KeyboardTheme.LIGHT
    private val tabLayout = LinearLayout(context).apply { orientation = VERTICAL }
    private val candidateLayout = LinearLayout(context).apply { orientation = VERTICAL }
    @JvmField val candidateScroll = ScrollView(context).apply {
        addView(candidateLayout)
        isFillViewport = true
        overScrollMode = OVER_SCROLL_NEVER
    }
    private val keyColumn = LinearLayout(context).apply { orientation = VERTICAL }
    private val rowGap = dp(3)
    /**
     * Height of each of the five rows. Row params index this array modulo five, so lists longer
     * than five repeat these heights in a cycle.
     */
    private var rowHeights = IntArray(5) { dp(48) }
    private val toggleButton = TextView(context)
    private val backButton = TextView(context)
    /** The delete key at the bottom of the key column. */
    @JvmField val insertButton = TextView(context)
    @JvmField val refreshRunnable = Runnable {
        rebuildTabs()
        rebuildCandidates()
        updateToggleLabel()
        styleButton(backButton, context.getString(R.string.symbol_back), false, 14f)
        styleButton(insertButton, context.getString(R.string.symbol_delete), false, 14f)
    }
    private val tabLabelIds = listOf(
        R.string.c_symbols_comma,
        R.string.c_symbols_cover,
        R.string.c_symbols_foreign,
        R.string.c_symbols_link,
        R.string.c_symbols_math,
    )
    private val symbolGroups = listOf(
        listOf("，", "。", "？", "！", "、", "：", "；", "…", "～", "@", "#", "-", "（", "）", "“", "”", "《", "》", "—", "·"),
        listOf("，", "。", "？", "！", "、", "：", "；", "……", "（", "）", "《", "》", "“", "”", "‘", "’", "【", "】", "「", "」", "—", "·", "￥", "～"),
        listOf(",", ".", "?", "!", ":", ";", "'", "\"", "(", ")", "[", "]", "{", "}", "<", ">", "_", "-", "\\", "|"),
        listOf("@", "#", ".com", ".cn", "www.", "https://", "/", "_", "-", "&", "=", "+"),
        listOf("+", "-", "×", "÷", "=", "%", "/", "*", "(", ")", ".", "±", "≠", "≤", "≥", "√", "∞", "π", "°", "℃"),
    )

    init {
        orientation = HORIZONTAL
        setPadding(dp(4), dp(4), dp(4), dp(4))
        layoutDirection = LAYOUT_DIRECTION_LTR
        addView(ScrollView(context).apply { addView(tabLayout) }, LayoutParams(dp(72), LayoutParams.MATCH_PARENT))
        addView(candidateScroll, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply {
            marginStart = dp(4)
            marginEnd = dp(4)
        })
        (listOf(backButton, toggleButton, View(context), View(context), insertButton)).forEachIndexed { index, child ->
            keyColumn.addView(child, createRowParams(dp(64), index, 5))
        }
        addView(keyColumn, LayoutParams(dp(64), LayoutParams.MATCH_PARENT))
        // The listener codes are 0 for more/less, 1 for back and 2 for delete. Delete also gets a
        // touch listener for press handling.
        toggleButton.setOnClickListener(ToggleClickListener(this, 0))
        backButton.setOnClickListener(ToggleClickListener(this, 1))
        insertButton.setOnClickListener(ToggleClickListener(this, 2))
        insertButton.setOnTouchListener(PressTouchListener(this))
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun rebuildTabs() {
        tabLayout.removeAllViews()
        tabLabelIds.forEachIndexed { index, labelId ->
            tabLayout.addView(TextView(context).apply {
                styleButton(this, context.getString(labelId), index == selectedTab, 16f)
                setOnClickListener(TabClickListener(this@SymbolPanel, index))
            }, createRowParams(LayoutParams.MATCH_PARENT, index, tabLabelIds.size))
        }
    }

    fun rebuildCandidates() {
        candidateLayout.removeAllViews()
        // On tab 0, candidates come before the built-in group, and distinct() keeps each symbol's
        // first copy, so a candidate such as "，" keeps its candidate position.
        val values = if (selectedTab == 0) (candidates + symbolGroups.first()).distinct() else symbolGroups[selectedTab]
        val rows = values.chunked(columnCount)
        rows.forEachIndexed { rowIndex, row ->
            candidateLayout.addView(LinearLayout(context).apply {
                row.forEach { symbol ->
                    addView(TextView(context).apply {
                        styleButton(this, symbol, false, if (symbol.length > 3) 16f else 23f)
                        setOnClickListener(ActionClickListener(this@SymbolPanel, 6, symbol))
                    }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(dp(3), 0, dp(3), 0) })
                }
                // Weighted spacers pad the last row so its keys match the width of full rows. With
                // 4 columns and 22 symbols, the rows hold 4, 4, 4, 4, 4 and 2, and the last row
                // gets 2 spacers.
                repeat(columnCount - row.size) { addView(View(context), LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
            }, createRowParams(LayoutParams.MATCH_PARENT, rowIndex, rows.size))
        }
    }

    fun updateToggleLabel() { styleButton(toggleButton, context.getString(if (expanded) R.string.c_key_less else R.string.c_key_more), expanded, 14f) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The tab column, key column, padding and margins take 152 dp, and each symbol needs 54
        // dp. A 360 dp wide panel gives (360 − 152) / 54 = 3 columns.
        val newColumns = ((MeasureSpec.getSize(widthMeasureSpec) - dp(152)) / dp(54)).coerceIn(1, 4)
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The usable height is what remains after padding and the four gaps between five rows,
            // and it is never negative.
            val contentHeight = ((MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom).coerceAtLeast(0) - rowGap * 4).coerceAtLeast(0)
            // Each height is a difference of running floors, so the five add up exactly to
            // contentHeight. For example, 101 px gives 20, 20, 20, 20 and 21.
            val heights = IntArray(5) { index ->
                (contentHeight * (index + 1)) / 5 - (contentHeight * index) / 5
            }
            // Layout params are reassigned only when the heights differ, because assigning them
            // requests another layout pass.
            if (!rowHeights.contentEquals(heights)) {
                rowHeights = heights
                relayoutChildren(tabLayout)
                relayoutChildren(keyColumn)
                relayoutChildren(candidateLayout)
            }
        }
        // The grid is rebuilt before super.onMeasure, so the new rows are measured in this same
        // pass.
        if (newColumns != columnCount) {
            columnCount = newColumns
            rebuildCandidates()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun relayoutChildren(parent: LinearLayout) {
        repeat(parent.childCount) { index ->
            val child = parent.getChildAt(index)
            // Each child keeps its width but gets the current row height, and the gap is applied
            // below every child except the last.
            child.layoutParams = createRowParams(child.layoutParams.width, index, parent.childCount)
        }
    }

    private fun createRowParams(width: Int, index: Int, count: Int): LayoutParams =
        LayoutParams(width, rowHeights[index % rowHeights.size]).apply {
            bottomMargin = if (index < count - 1) rowGap else 0
        }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE) removeCallbacks(refreshRunnable)
    }

    override fun onDetachedFromWindow() { removeCallbacks(refreshRunnable); super.onDetachedFromWindow() }

    /**
     * Every button gets a pressed ripple over a rounded fill and uses its text as the content
     * description. Selected buttons take the accent text colour and the function fill.
     */
    private fun styleButton(view: TextView, text: String, selected: Boolean, size: Float) {
        view.apply {
            this.text = text
            contentDescription = text
            gravity = Gravity.CENTER
            textSize = size
            typeface = FontFallback.resolveFallbackTypeface(context, text, Typeface.DEFAULT)
            setTextColor(if (selected) theme.keyFillAccent else theme.keyText)
            isSelected = selected
            isFocusable = true
            background = RippleDrawable(ColorStateList.valueOf(theme.keyFillFunctionPressed), GradientDrawable().apply {
                cornerRadius = dp(7).toFloat()
                setColor(if (selected) theme.keyFillFunction else theme.keyFill)
            }, null)
            setPadding(dp(2), dp(2), dp(2), dp(2))
            accessibilityDelegate = RoleAccessibilityDelegate(6)
        }
    }
}
