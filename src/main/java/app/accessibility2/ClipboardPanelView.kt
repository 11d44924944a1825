/*
 * Builds a keyboard panel that shows clipboard entries as a scrollable list of cards and hosts
 * popup menus for them. setContent must run first: it stores the theme, the height cap and the
 * history flag that onMeasure, createLabel, showPopup and showSettings read later, then rebuilds
 * every child. Text is styled through chooseTypeface, or drawn by VerticalTextView when
 * FontFallback finds Mongolian text. One PopupMenu at a time is kept in popup; showPopup dismisses
 * the previous one, and detaching from the window dismisses it too. deleteEntry and clearAll edit
 * the ClipboardStore reached through listener, save it, then fire its onChanged callback.
 */
package app.accessibility2

import ai.panel.ActionClickListener
import ai.panel.RoleAccessibilityDelegate
import ai.panel.VerticalTextView
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.ime.Language
import cn.alsano.ime.R
import cn.alsano.ime.keyboard.panel.ClipboardStore
import ime.bar.FontFallback
import ime.bar.FontRegistry
import ime.bar.KeyboardTheme
import ime.session.ImeController

/**
 * Panel listing the clipboard history. Each entry is a tappable card showing its text
 * and, when known, the device it came from; a long press opens a menu. Mongolian
 * entries render vertically.
 */
class ClipboardPanelView(
    context: Context,
) : LinearLayout(context) {

    /**
     * deleteEntry and clearAll cast this to ImeController to reach the clipboard store; while it
     * is null they return without changing anything.
     */
    var listener: ClipboardListener? = null

    /**
     * Assigned only by setContent; createLabel, createMenuItem, showPopup and showSettings read
     * it, so calling them earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var theme: KeyboardTheme
    /**
     * Pixel height that onMeasure forces when the parent gives no exact height, and the height
     * passed to PopupMenu.show; it stays 0 until setContent runs.
     */
    private var maxHeight: Int = 0
    /** Whether clipboard history is on: an empty list then says so, otherwise that it is off. */
    internal var emptyForSearch: Boolean = false
    /**
     * Holds the last popup opened by showPopup so that it can be dismissed before another opens or
     * when the panel is detached.
     */
    internal var popup: PopupMenu? = null

    fun setContent(
        theme: KeyboardTheme,
        maxHeight: Int,
        entries: List<ClipboardStore.Entry>,
        emptyForSearch: Boolean,
    ) {
        this.theme = theme
        this.maxHeight = maxHeight
        this.emptyForSearch = emptyForSearch
        setBackgroundColor(theme.background)
        // Every call rebuilds the panel from scratch, so calling it again replaces the list
        // instead of appending to it.
        removeAllViews()

        val listContainer = LinearLayout(context).apply { orientation = VERTICAL }
        val scrollView = ScrollView(context).apply {
            background = GradientDrawable().apply {
                setColor(theme.keyFill)
                cornerRadius = dpToPx(12f).toFloat()
            }
            // Clips the cards to the rounded outline of the background, so ripples and separators
            // stay inside the 12dp corners.
            clipToOutline = true
            isFillViewport = true
            addView(listContainer, LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            ))
        }
        // Zero height with weight 1 gives the scroll view all the vertical space that onMeasure
        // settles for this panel.
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        if (entries.isEmpty()) {
            val text = context.getString(
                if (emptyForSearch) R.string.accessibility_v2_clipboard_empty_search
                else R.string.accessibility_v2_clipboard_empty
            )
            val empty: View = if (FontFallback.hasMongolianText(text)) {
                FrameLayout(context).apply {
                    setPadding(dpToPx(16f), dpToPx(12f), dpToPx(16f), dpToPx(12f))
                    addView(VerticalTextView(context, dpToPx(88f)).apply {
                        setText(text, FontRegistry.typefaceFor(context, Language.MVF),
                            theme.candidateTextDim, 14f)
                    }, FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER,
                    ))
                }
            } else {
                createLabel(text).apply {
                    gravity = Gravity.CENTER
                    setTextColor(theme.candidateTextDim)
                }
            }
            // The vertical view wraps its own height, while the horizontal label gets a fixed 80dp
            // box to centre in; at density 2.0 that is 160 px.
            listContainer.addView(empty, LayoutParams(
                LayoutParams.MATCH_PARENT,
                if (FontFallback.hasMongolianText(text)) LayoutParams.WRAP_CONTENT else dpToPx(80f),
            ))
        }

        // Entries appear in the store's order, and a separator goes before each entry but the
        // first, so 4 entries get 3 separators.
        entries.forEachIndexed { index, entry ->
            if (index > 0) {
                listContainer.addView(View(context).apply {
                    setBackgroundColor(theme.keyStroke)
                }, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(0.5f).coerceAtLeast(1)).apply {
                    marginStart = dpToPx(14f)
                    marginEnd = dpToPx(14f)
                })
            }
            val card = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                minimumHeight = dpToPx(56f)
                setPadding(dpToPx(14f), dpToPx(10f), dpToPx(14f), dpToPx(10f))
                // There is no content layer, so the card stays transparent over the scroll view's
                // fill; the white mask only limits the ripple to the card's bounds.
                background = RippleDrawable(
                    ColorStateList.valueOf(theme.keyFillPressed),
                    null,
                    ColorDrawable(Color.WHITE),
                )
                // The card is the single accessibility node and carries the entry text in its
                // description, which is why the body and the device line below are marked not
                // important for accessibility, so nothing is read twice.
                contentDescription = context.getString(R.string.accessibility_v2_clipboard_item, entry.text)
                isFocusable = true
                accessibilityDelegate = RoleAccessibilityDelegate(7)
                // A tap pastes the entry; the listener must be the controller.
                setOnClickListener(ActionClickListener(this@ClipboardPanelView, 7, entry))
                setOnLongClickListener(ItemMenuListener(this@ClipboardPanelView, this, entry, 0))
            }

            // Mongolian entries are drawn vertically at 18sp; other text is cut to at most 3 lines
            // and ends with an ellipsis.
            val body: View = if (FontFallback.hasMongolianText(entry.text)) {
                VerticalTextView(context, dpToPx(70f)).apply {
                    setText(entry.text, FontRegistry.typefaceFor(context, Language.MVF),
                        theme.candidateText, 18f)
                }
            } else {
                createLabel(entry.text).apply {
                    maxLines = 3
                    ellipsize = TextUtils.TruncateAt.END
                    textDirection = View.TEXT_DIRECTION_FIRST_STRONG
                    typeface = chooseTypeface(entry.text)
                }
            }
            body.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            card.addView(body, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

            // A blank or whitespace-only source device adds no second line to the card.
            if (!entry.fromDevice.isBlank()) {
                val label = context.getString(R.string.accessibility_v2_clipboard_from_device, entry.fromDevice)
                card.addView(createLabel(label).apply {
                    textSize = 11f
                    setTextColor(theme.candidateTextDim)
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dpToPx(2f)
                })
            }

            listContainer.addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }

        // Asks for a new measure pass so that onMeasure applies the maxHeight just stored.
        requestLayout()
    }

    /**
     * The product of dp and density is truncated toward zero, so 14dp at density 2.625 is 36.75,
     * which gives 36 px.
     */
    fun dpToPx(dp: Float): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Base 14sp label in the theme's text colour, with its typeface picked from its own text;
     * callers then override size, colour or gravity as needed.
     */
    fun createLabel(text: String): TextView {
        return TextView(context).apply {
            setText(text)
            textSize = 14f
            setTextColor(theme.candidateText)
            gravity = Gravity.CENTER_VERTICAL
            // Direction follows the first strong character of the text.
            textDirection = View.TEXT_DIRECTION_FIRST_STRONG
            typeface = chooseTypeface(text)
        }
    }

    /**
     * A 48dp-high touch target with ripple feedback; the popup is dismissed before action runs, so
     * an action that opens a new popup is not closed by it.
     */
    fun createMenuItem(text: String, action: () -> Unit): TextView {
        return createLabel(text).apply {
            minimumHeight = dpToPx(48f)
            setPadding(dpToPx(12f), dpToPx(6f), dpToPx(12f), dpToPx(6f))
            background = RippleDrawable(
                ColorStateList.valueOf(theme.keyFillPressed),
                null,
                ColorDrawable(Color.WHITE),
            )
            isFocusable = true
            accessibilityDelegate = RoleAccessibilityDelegate(7)
            // Any open popup closes before the action runs.
            setOnClickListener {
                popup?.dismiss()
                action()
            }
        }
    }

    /** The first character from a script with its own font decides the typeface. */
    fun chooseTypeface(text: String): Typeface {
        // Characters are scanned in order and the first match returns, so "abc ت" gets the UG
        // font, and text with none of these ranges falls through to Typeface.DEFAULT.
        text.forEach { ch ->
            // Mongolian block and the font's private-use range
            if (ch.code in 0x1800..0x18AF || ch.code in 0xE234..0xE34F) {
                return FontRegistry.typefaceFor(context, Language.MVF)
            }
            // Tibetan
            if (ch.code in 0x0F00..0x0FFF) {
                return FontRegistry.typefaceFor(context, Language.BO)
            }
            // Arabic blocks and presentation forms
            if (ch.code in 0x0600..0x06FF || ch.code in 0x0750..0x077F || ch.code in 0x08A0..0x08FF ||
                ch.code in 0xFB50..0xFDFF || ch.code in 0xFE70..0xFEFF
            ) {
                return FontRegistry.typefaceFor(context, Language.UG)
            }
        }
        return Typeface.DEFAULT
    }

    /**
     * Builds a vertical menu from items in list order, each label bound to its action, and opens
     * it at anchor through showPopup.
     */
    fun showMenu(anchor: View, items: List<Pair<String, () -> Unit>>) {
        val menu = LinearLayout(context).apply {
            orientation = VERTICAL
            items.forEach { (label, action) ->
                addView(createMenuItem(label) {
                    popup?.dismiss()
                    action()
                })
            }
        }
        showPopup(anchor, menu)
    }

    /**
     * Dismissing first keeps at most one popup open; the menu gets the rounded key fill and 4dp
     * padding, then PopupMenu.show receives 240dp converted to pixels and maxHeight.
     */
    fun showPopup(anchor: View, menu: LinearLayout) {
        popup?.dismiss()
        menu.background = GradientDrawable().apply {
            setColor(theme.keyFill)
            cornerRadius = dpToPx(12f).toFloat()
        }
        menu.setPadding(dpToPx(4f), dpToPx(4f), dpToPx(4f), dpToPx(4f))
        popup = PopupMenu(context).apply {
            show(anchor, menu, dpToPx(240f), maxHeight)
        }
    }

    /** Removes every entry with [entry]'s text from the store; nothing is saved when none was there. */
    fun deleteEntry(entry: ClipboardStore.Entry) {
        val store = (listener as ImeController? ?: return).clipboardStore
        if (store.entries.removeAll { it.text == entry.text }) {
            store.save()
            // The callback fires after the save, so code that reacts to onChanged runs once the
            // store has been saved.
            store.onChanged?.invoke()
        }
    }

    /** Empties the clipboard history. */
    fun clearAll() {
        val store = (listener as ImeController? ?: return).clipboardStore
        // An empty history returns early, which avoids a needless save and change notification.
        if (store.entries.isEmpty()) return
        store.entries.clear()
        store.save()
        store.onChanged?.invoke()
    }

    /**
     * The clipboard settings menu at [anchor]: the history switch, clearing the history, and
     * cancel.
     */
    fun showSettings(anchor: View) {
        popup?.dismiss()
        val menu = LinearLayout(context).apply { orientation = VERTICAL }
        menu.addView(android.widget.Switch(context).apply {
            text = context.getString(R.string.clipboard_history_switch)
            textSize = 14f
            setTextColor(theme.candidateText)
            minimumHeight = dpToPx(48f)
            setPadding(dpToPx(12f), dpToPx(6f), dpToPx(12f), dpToPx(6f))
            // The switch starts from emptyForSearch as last passed to setContent; nothing here
            // writes that field back when the switch toggles, since changes go to
            // SwitchCheckListener.
            isChecked = emptyForSearch
            setOnCheckedChangeListener(SwitchCheckListener(this@ClipboardPanelView))
        })
        // Delete empties the whole history through clearAll; cancel has an empty action, so
        // tapping it only dismisses the popup through createMenuItem.
        listOf(
            context.getString(R.string.clipboard_delete) to { clearAll() },
            context.getString(android.R.string.cancel) to {},
        ).forEach { (label, action) -> menu.addView(createMenuItem(label, action)) }
        showPopup(anchor, menu)
    }

    /**
     * Dismisses the popup so that it does not stay on screen after the panel leaves the window.
     */
    override fun onDetachedFromWindow() {
        popup?.dismiss()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An exact height from the parent is kept; with AT_MOST or UNSPECIFIED the panel is forced
        // to exactly maxHeight, so an AT_MOST 900 spec with maxHeight 600 measures 600 px, and
        // before setContent it measures 0.
        val finalHeightMeasureSpec = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightMeasureSpec
        } else {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, finalHeightMeasureSpec)
    }
}
