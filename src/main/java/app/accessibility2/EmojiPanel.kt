/*
 * Builds a two-row emoji search panel: a horizontally scrolling strip of tappable emoji candidates
 * sits above an editor row with back, search-field and close controls. The owner sets actions and
 * theme, then calls updateSuggestions. That method reads the current composition through actions.
 * For an empty query it shows usable recents, or the full emoji list if there are none. Otherwise
 * it ranks catalog matches and falls back to the lexicon. Each result becomes a view through
 * addSuggestion, and createLabel builds the headings and the no-results message.
 */
package app.accessibility2

import ai.panel.ActionClickListener
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import ai.panel.IndicatorView
import ai.panel.RoleAccessibilityDelegate
import ai.panel.VerticalTextView
import app.engine.session.CommitTrigger
import app.ime.Language
import ime.bar.ActionKind
import ime.bar.EditTextView
import ime.bar.FontFallback
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import ime.session.ImeController
import ime.session2.EmojiLexicon

// EmojiPanel.kt - 表情面板视图

class EmojiPanel(context: Context) : LinearLayout(context) {

    /**
     * Null until the owner assigns it, and updateSuggestions does nothing while it is null.
     */
    var actions: ImeController? = null
    /**
     * Read only when candidate views and labels are built, so a change shows only after they are
     * rebuilt.
     */
    var theme: KeyboardTheme = KeyboardTheme.LIGHT

    // 视图组件
    val scrollView = HorizontalScrollView(context)
    val resultsLayout = LinearLayout(context)
    val backButton = IndicatorView(context, ActionKind.BACK, 0)
    val backContainer = FrameLayout(context)
    val searchButton = IndicatorView(context, ActionKind.SEARCH, 0)
    val editor = EditTextView(context)
    val closeButton = IndicatorView(context, ActionKind.CLOSE, 0)
    val closeContainer = FrameLayout(context)

    /**
     * Multiplier from dp to pixels used for every size below; at density 2.0 the 48 dp strip is 96
     * px tall.
     */
    val density = resources.displayMetrics.density
    /**
     * Holds the trimmed query last rendered and starts null, so the first updateSuggestions call
     * always rebuilds the strip.
     */
    private var lastQuery: String? = null
    /**
     * Holds catalog or lexicon results for the last non-empty query, and stays empty while recents
     * or defaults are on screen.
     */
    var suggestions: List<String> = emptyList()

    init {
        scrollView.isHorizontalScrollBarEnabled = false
        resultsLayout.orientation = LinearLayout.HORIZONTAL
        resultsLayout.gravity = Gravity.CENTER_VERTICAL
        orientation = LinearLayout.VERTICAL

        // The results row sits inside the horizontal scroller, which fills a container fixed at 48
        // dp tall.
        scrollView.addView(resultsLayout)
        val candidateContainer = FrameLayout(context)
        candidateContainer.addView(scrollView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        val candidateHeight = (48 * density).toInt()
        addView(candidateContainer, LayoutParams(
            LayoutParams.MATCH_PARENT, candidateHeight))

        val editorRow = LinearLayout(context)
        editorRow.orientation = LinearLayout.HORIZONTAL
        editorRow.gravity = Gravity.CENTER_VERTICAL
        editorRow.setPadding(
            (4 * density).toInt(), 0, (8 * density).toInt(),
            (6 * density).toInt())

        backContainer.isFocusable = true
        backContainer.accessibilityDelegate = RoleAccessibilityDelegate(8)
        backContainer.contentDescription = context.getString(2131427467)
        // Back and close use the same listener class, told apart by the second argument: 0 here
        // and 1 for close.
        backContainer.setOnClickListener(PickerClickListener(this, 0))
        val backIconSize = (22 * density).toInt()
        backContainer.addView(backButton, FrameLayout.LayoutParams(
            backIconSize, backIconSize, Gravity.CENTER))
        val backContainerSize = (48 * density).toInt()
        editorRow.addView(backContainer, LayoutParams(backContainerSize, backContainerSize))

        val inputContainer = FrameLayout(context)
        // A tap in the field finishes the composition and puts the cursor where the tap landed.
        editor.onTapOffset = { position ->
            actions?.let { controller ->
                controller.session.commitComposing(false, CommitTrigger.ACTION)
                controller.compositionTracker.setSelectionRange(position, position)
                controller.updateInputState()
            }
        }
        inputContainer.addView(editor, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val searchIconSize = (18 * density).toInt()
        val searchParams = FrameLayout.LayoutParams(searchIconSize, searchIconSize,
            Gravity.START or Gravity.CENTER_VERTICAL)
        searchParams.marginStart = (10 * density).toInt()
        inputContainer.addView(searchButton, searchParams)
        // A start padding of 22 dp keeps typed text from beginning under the search icon overlaid
        // at the start of the field.
        editor.setPaddingRelative(backIconSize, 0, 0, 0)
        val editorHeight = (36 * density).toInt()
        // Zero width with weight 1 lets the field take all the space left between the two 48 dp
        // buttons.
        editorRow.addView(inputContainer, LayoutParams(0, editorHeight, 1f))

        closeContainer.isFocusable = true
        closeContainer.accessibilityDelegate = RoleAccessibilityDelegate(8)
        closeContainer.contentDescription = context.getString(2131427647)
        closeContainer.setOnClickListener(PickerClickListener(this, 1))
        closeContainer.addView(closeButton, FrameLayout.LayoutParams(
            searchIconSize, searchIconSize, Gravity.CENTER))
        editorRow.addView(closeContainer, LayoutParams(backContainerSize, backContainerSize))
        addView(editorRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun addSuggestion(emoji: String) {
        val ctx = context
        val tv = TextView(ctx)
        tv.text = emoji
        tv.textSize = 26f
        tv.gravity = Gravity.CENTER
        tv.contentDescription = emoji
        tv.isFocusable = true
        tv.accessibilityDelegate = RoleAccessibilityDelegate(8)
        val rippleColor = ColorStateList.valueOf(theme.keyFillPressed)
        // The mask only gives the shape, so the ripple in the theme's pressed color appears as a
        // circle and the view has no resting background.
        val mask = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        tv.background = RippleDrawable(rippleColor, null, mask)
        // A tap hands this panel, the code 8 and the emoji itself to the listener.
        tv.setOnClickListener(ActionClickListener(this, 8, emoji))
        val size = (48 * density).toInt()
        resultsLayout.addView(tv, LinearLayout.LayoutParams(size, size))
    }

    // 更新建议列表
    fun updateSuggestions() {
        // The editor is refreshed before the composition is read.
        val current = actions ?: return
        editor.updateText()
        val query = current.compositionTracker.text.trim().toString()
        val hasText = current.compositionTracker.text.isNotEmpty()
        // The check uses the untrimmed text, so whitespace alone shows the close button while the
        // query is empty. INVISIBLE keeps the button's space in the row.
        closeContainer.visibility = if (hasText) View.VISIBLE else View.INVISIBLE
        // Skipping an unchanged query avoids rebuilding views and resetting the scroll position on
        // every call.
        if (query == lastQuery) return
        lastQuery = query
        resultsLayout.removeAllViews()
        scrollView.scrollTo(0, 0)

        suggestions = emptyList()
        if (query.isEmpty()) {
            var recent = current.panelHost?.emojiPanel?.recents?.getRecents() ?: emptyList()
            recent = recent.filter { EmojiUtils.hasGlyph(it) }
            // The label reflects whether any usable recents exist, before falling back to defaults
            val label = if (recent.isNotEmpty()) 2131427570 else 2131427569
            if (recent.isEmpty()) recent = EmojiUtils.emojis.filter { EmojiUtils.hasGlyph(it) }
            resultsLayout.addView(createLabel(12f, (6 * density).toInt(),
                context.getString(label)), LayoutParams(LayoutParams.WRAP_CONTENT,
                (48 * density).toInt()))
            // Unlike search results, this list has no cap.
            for (emoji in recent) addSuggestion(emoji)
            return
        }

        val catalog = EmojiLoader.getCatalog(current)
        val normalized = EmojiLoader.normalize(query)
        var list = if (normalized.isEmpty()) emptyList() else {
            // One bucket per match rank; lower ranks are better matches
            val buckets = Array(5) { ArrayList<Int>() }
            // start is the index of the catalog entry that contains idx, and startOffsets[start +
            // 1] is where that entry ends. For this to work, startOffsets must ascend and end with
            // a bound past any match.
            var start = 0
            var idx = catalog.data.indexOf(normalized, 0, ignoreCase = false)
            while (idx >= 0) {
                // Example: with offsets 0, 5, 12 and a match at 7, start advances to 1 and end
                // becomes 12.
                while (catalog.startOffsets[start + 1] <= idx) start++
                val end = catalog.startOffsets[start + 1]
                // classify must return 0 to 4, since there are only five buckets to index.
                var rank = catalog.classify(start, idx, normalized.length)
                idx = catalog.data.indexOf(normalized, idx + 1, ignoreCase = false)
                // Further matches in the same entry can only lower its rank, and the scan stops
                // early once rank 0 is reached.
                while (rank > 0 && idx >= 0 && idx < end) {
                    rank = minOf(rank, catalog.classify(start, idx, normalized.length))
                    idx = catalog.data.indexOf(normalized, idx + 1, ignoreCase = false)
                }
                // Each entry goes into exactly one bucket, the one for the best rank seen.
                buckets[rank].add(start)
                // If the inner loop stopped early, the search jumps past this entry so it is not
                // added twice.
                if (idx >= 0 && idx < end) {
                    idx = catalog.data.indexOf(normalized, end, ignoreCase = false)
                }
            }
            // The initial capacity is 16, and the loop below caps the list at 60.
            val merged = ArrayList<String>(minOf(60, 16))
            // Buckets are read in rank order, so the best matches come first and the 60 cap drops
            // the weakest ones.
            outer@ for (bucket in buckets) {
                for (i in bucket) {
                    val emoji = catalog.symbols[i]
                    // Entries the cache rejects are skipped and do not count toward the cap.
                    if (!catalog.cache(emoji)) continue
                    merged.add(emoji)
                    if (merged.size >= 60) break@outer
                }
            }
            merged
        }

        // The lexicon is used only when the catalog gives nothing, which includes the case where
        // normalizing empties the query.
        if (list.isEmpty()) list = EmojiLexicon.lookupEmojis(query)
        suggestions = list
        if (list.isEmpty()) {
            resultsLayout.addView(createLabel(13f, (16 * density).toInt(),
                context.getString(2131427573)), LayoutParams(LayoutParams.WRAP_CONTENT,
                (48 * density).toInt()))
        } else {
            for (emoji in list) addSuggestion(emoji)
        }
    }

    // 创建标签视图
    fun createLabel(size: Float, paddingEnd: Int, text: String): View {
        // Text that FontFallback flags as Mongolian is drawn vertically with the Language.MVF
        // font, and all other text uses a horizontal TextView.
        val fallback = FontFallback.hasMongolianText(text)
        if (fallback) {
            val container = FrameLayout(context)
            container.setPaddingRelative((12 * density).toInt(), 0, paddingEnd, 0)
            // The vertical view gets 44 dp and a 12 dp start padding. The caller's paddingEnd
            // applies in both branches: 6 dp for the recents heading and 16 dp for the no-results
            // message.
            val vt = VerticalTextView(container.context, (44 * density).toInt())
            vt.setText(text, FontRegistry.typefaceFor(vt.context, Language.MVF), theme.candidateTextDim, size)
            container.addView(vt, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL))
            return container
        }
        val tv = TextView(context)
        tv.text = text
        val base = Typeface.DEFAULT
        // Typeface.DEFAULT is the base passed to the fallback resolver for this text.
        tv.typeface = FontFallback.resolveFallbackTypeface(tv.context, text, base)
        tv.textSize = size
        tv.gravity = Gravity.CENTER_VERTICAL
        tv.setTextColor(theme.candidateTextDim)
        tv.setPaddingRelative((16 * density).toInt(), 0, paddingEnd, 0)
        return tv
    }

}
