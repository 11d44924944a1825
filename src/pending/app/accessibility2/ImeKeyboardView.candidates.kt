// The candidate parts of ImeKeyboardView (src/main/java/app/accessibility2/ImeKeyboardView.kt):
// the expanded candidate panel (CandidateView) and the unlearn card (CandidateRowPanel), with the
// members that use them. They come back into the class when CandidateView and CandidateRowPanel
// are written (the Chinese candidate pipeline). In the class they were:
//
//     internal val candidatesPanel = CandidateView(context)
//     private val candidateRowPanel = CandidateRowPanel(context)
//     (both in the `panels` list)
//     init: candidateRowPanel.onPrimary = { listener?.invoke(KeyboardAction.ConfirmUnlearn) }
//           candidateRowPanel.onSecondary = this@ImeKeyboardView::dispatch
//     updateTopMargins: val over = panel === emojiPanel || panel === candidatesPanel && !wordListVisible
//     showSurface: surface is CandidatesState -> candidatesPanel
//                  surface is UnlearnConfirm -> candidateRowPanel
package app.accessibility2

    var correctionMark: Boolean
        get() = candidatesPanel.correctionMark
        set(value) {
            candidatesPanel.correctionMark = value
        }

    var textScale: Float
        get() = candidatesPanel.textScale
        set(value) {
            candidatesPanel.textScale = value
        }

    fun showCandidate(candidate: Candidate, pinyinMode: Boolean, typeface: Typeface?, theme: KeyboardTheme) {
        val panel = candidateRowPanel
        panel.candidate = candidate
        panel.setBackgroundColor(theme.background)
        val word = candidate.text
        panel.contentDescription = panel.context.getString(2131428239, word)
        val card = panel.card
        val density = panel.density
        val cardShape = GradientDrawable()
        // The corner radius is truncated to whole pixels.
        cardShape.cornerRadius = (16f * density).toInt().toFloat()
        cardShape.setColor(theme.keyBackground)
        cardShape.setStroke((1f * density).toInt(), theme.border)
        card.background = cardShape
        val wordContainer = panel.wordContainer
        wordContainer.removeAllViews()
        val textColor = theme.text
        val wordView: View
        if (pinyinMode) {
            val vertical = VerticalTextView(panel.context, (88f * density).toInt())
            wordView = vertical
            vertical.setContent(word, typeface, textColor, 20f)
        } else {
            val plain = TextView(panel.context)
            wordView = plain
            plain.text = word
            plain.textSize = 20f
            plain.gravity = Gravity.CENTER
            plain.maxLines = 2
            plain.ellipsize = TextUtils.TruncateAt.END
            plain.setTextColor(textColor)
            plain.typeface = typeface
        }
        // The panel itself carries the spoken description.
        wordView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        wordContainer.addView(wordView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val cancel = panel.cancelButton
        cancel.text = cancel.context.getString(2131428237)
        cancel.textSize = 15f
        cancel.setTextColor(textColor)
        cancel.background = panel.buttonBackground(theme, false)
        // The description is copied from the text just set, so it must follow the text assignment.
        cancel.contentDescription = cancel.text
        val confirm = panel.confirmButton
        confirm.text = confirm.context.getString(2131428238)
        confirm.textSize = 15f
        confirm.setTextColor(theme.accentText)
        confirm.background = panel.buttonBackground(theme, true)
        // The description is copied from the text just set, so it must follow the text assignment.
        confirm.contentDescription = confirm.text
    }

