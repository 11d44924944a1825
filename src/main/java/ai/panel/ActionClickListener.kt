/*
 * Routes clicks from many views through one listener class, choosing the behaviour by the integer
 * tag given at construction; target is cast to the view or callback that tag expects and payload
 * to the value it carries, so a tag paired with the wrong objects fails with a cast error when
 * clicked. Most tags forward the payload to a nullable callback on the target and do nothing while
 * that callback is null. Tags 0 and 3 build and show popups whose own click handlers, such as
 * LanguagePickAction and the tag-4 swap button, drive the later steps.
 */
package ai.panel

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import app.ai.Lang
import handlers.LanguagePickAction
import app.bridge.AppUiHelpers
import ime.session.ImeController
import app.ime.Language
import app.accessibility2.ActionBarPanel
import app.accessibility2.Card
import app.accessibility2.ClipboardPanelView
import app.accessibility2.EmojiPanel
import app.accessibility2.EmojiPopupView
import app.accessibility2.EncodingChoice
import app.accessibility2.KeyboardScrollView
import app.accessibility2.MoreItem
import app.accessibility2.PopupMenu
import app.accessibility2.ScrollContainer
import app.accessibility2.SymbolPanel
import ime.bar.ActionKind
import ime.bar.FontRegistry
import ime.bar.KeyboardStyle
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.keyboard.panel.ClipboardStore
import kotlin.jvm.internal.Ref

// 按 tag 分派的点击处理，target 与 payload 的类型随 tag 而定
class ActionClickListener(val target: Any, val tag: Int, val payload: Any?) : View.OnClickListener {

    override fun onClick(v: View) {
        when (tag) {
            0 -> {
                val aiPanelView = target as AiPanelView
                val currentSession = aiPanelView.session
                // The menu opens only when a session exists and no request is loading; otherwise
                // the click does nothing.
                if (currentSession != null && !aiPanelView.loading) {
                    val curLang = currentSession.languageCode()
                    // Each entry of Language.all becomes one option, and isCurrent is true only
                    // for the entry whose code equals the session's current code, so at most one
                    // option is marked.
                    val choices = Language.all.map { language ->
                        val displayName = AppUiHelpers.languageName(aiPanelView.context, language.code)
                        val isCurrent = curLang == language.code
                        MenuOption(LanguagePickAction(currentSession, language, aiPanelView, 14), displayName, isCurrent)
                    }

                    val themeToUse = aiPanelView.theme
                    // The menu typeface comes from the "mvf" language when Language has it,
                    // otherwise from LATIN.
                    val language = Language.findLanguageByCode("mvf") ?: Language.LATIN
                    val typeface = FontRegistry.typefaceFor(currentSession.service, language)

                    // payload is the LinearLayout the menu is anchored to.
                    aiPanelView.choicePopup.show(this.payload as LinearLayout, themeToUse, choices, typeface)
                }
            }

            1 -> {
                val speechController = target as ChoicePopup
                // The popup is dismissed before the option's action runs, so the popup is already
                // gone when onChoose runs.
                speechController.dismiss()
                val chosen = this.payload as MenuOption
                chosen.onChoose.invoke()
            }

            // Only the code string of the Lang payload reaches the callback.
            2 -> {
                (target as (String) -> Unit).invoke((this.payload as Lang).code)
            }

            3 -> {
                val translateBar = target as TranslateBar
                // Any popup this bar already shows is dismissed first, so repeated taps replace
                // the popup instead of stacking a second one.
                translateBar.subscription?.dismiss()
                val panelContent = LinearLayout(translateBar.context).apply {
                    orientation = 0
                }

                // refreshRef lets fetchList call itself: the selection callbacks built inside it
                // call refreshRef.element, which is assigned on the next lines before the first
                // call, so a choice in either column repopulates both.
                val refreshRef = Ref.ObjectRef<() -> Unit>()

                val srcList = LinearLayout(translateBar.context).apply {
                    orientation = 1
                }
                val tgtList = LinearLayout(translateBar.context).apply {
                    orientation = 1
                }

                val fetchList: () -> Unit = {
                    // Both lists share refreshRef: a source choice sets the source, a target choice
                    // the target, and each fills both lists again.
                    translateBar.buildLanguageList(srcList, translateBar.sourceCode) { lang -> translateBar.setSource(lang.code); refreshRef.element() }
                    translateBar.buildLanguageList(tgtList, translateBar.targetCode) { lang -> TranslateBar.applyTarget(translateBar, refreshRef, lang.code) }
                }
                refreshRef.element = fetchList
                fetchList.invoke()

                val scrollLeft = ScrollView(translateBar.context).apply {
                    isVerticalScrollBarEnabled = false
                    addView(srcList)
                }
                // Both columns get zero width with weight 1, so they share the row evenly; the
                // right column also gets a start margin.
                panelContent.addView(scrollLeft, LinearLayout.LayoutParams(0, -1, 1.0f))

                val scrollRight = ScrollView(translateBar.context).apply {
                    isVerticalScrollBarEnabled = false
                    addView(tgtList)
                }
                val tgtLayoutParams = LinearLayout.LayoutParams(0, -1, 1.0f).apply {
                    // Sizes are given in dp and scaled by density, e.g. 6 dp at density 2.0 gives
                    // 12 px.
                    marginStart = (6.0f * translateBar.density).toInt()
                }
                panelContent.addView(scrollRight, tgtLayoutParams)

                val headerLayout = LinearLayout(translateBar.context).apply {
                    orientation = 0
                    gravity = 16
                    addView(translateBar.createHintView(2131428222), LinearLayout.LayoutParams(0, -2, 1.0f))

                    val swapBtn = FrameLayout(context).apply {
                        isFocusable = true
                        accessibilityDelegate = RoleAccessibilityDelegate(4)
                        contentDescription = context.getString(2131428226)
                        background = RippleDrawable(
                            ColorStateList.valueOf(translateBar.colors.keyFillPressed),
                            null,
                            translateBar.createRoundedBackground(20.0f, translateBar.colors.keyFill)
                        )
                        // The swap button reuses this class with tag 4 and the same refreshRef, so
                        // a swap also rebuilds both lists.
                        setOnClickListener(ActionClickListener(translateBar, 4, refreshRef))

                        val icon = IndicatorView(context, ActionKind.SWAP, translateBar.colors.keyFillAccent)
                        val iconSize = (20.0f * translateBar.density).toInt()
                        addView(icon, FrameLayout.LayoutParams(iconSize, iconSize, 17))
                    }

                    val btnSize = (48.0f * translateBar.density).toInt()
                    addView(swapBtn, LinearLayout.LayoutParams(btnSize, btnSize))

                    addView(translateBar.createHintView(2131428227), LinearLayout.LayoutParams(0, -2, 1.0f))
                }

                val container = LinearLayout(translateBar.context).apply {
                    orientation = 1
                    // The minimum height equals the height passed to show below, keeping the panel
                    // at full size even with short lists.
                    minimumHeight = (340.0f * translateBar.density).toInt()
                    setPadding((6.0f * translateBar.density).toInt(), (4.0f * translateBar.density).toInt(), (6.0f * translateBar.density).toInt(), (6.0f * translateBar.density).toInt())
                    background = GradientDrawable().apply {
                        cornerRadius = 12.0f * translateBar.density
                        setColor(translateBar.colors.previewBackground)
                        setStroke((1.0f * translateBar.density).toInt(), translateBar.colors.candidateDivider)
                    }
                    addView(headerLayout)
                    // Height 0 with weight 1 gives the language columns all height left under the
                    // header.
                    addView(panelContent, LinearLayout.LayoutParams(-1, 0, 1.0f))
                }

                val popupMenu = PopupMenu(translateBar.context)
                // The popup is shown at 320 by 340 dp under the payload anchor, and stored in
                // subscription so the next tag-3 click can dismiss it.
                popupMenu.show(this.payload as LinearLayout, container, (320.0f * translateBar.density).toInt(), (340.0f * translateBar.density).toInt())
                translateBar.subscription = popupMenu
            }

            4 -> {
                val translateBar = target as TranslateBar
                // Passing the target and source codes in reverse order swaps them, e.g. source
                // "en" and target "fr" become source "fr" and target "fr" swapped to "en".
                translateBar.setLanguages(translateBar.targetCode, translateBar.sourceCode)

                // payload is the refreshRef from tag 3; if its element was never assigned, the
                // click throws instead of refreshing.
                val refreshLambda = (this.payload as Ref.ObjectRef<*>).element
                if (refreshLambda == null) {
                    throw UninitializedPropertyAccessException("lateinit property refresh has not been initialized")
                }
                (refreshLambda as () -> Unit).invoke()
            }

            5 -> {
                val voiceToolbarView = target as VoiceToolbarView
                // Without a host the click is ignored.
                val voiceToolbarHost = voiceToolbarView.host ?: return
                val voiceFlow = voiceToolbarHost.voiceFlow
                val selectedMode = this.payload as CommitMode

                // Choosing the mode already in use changes nothing; otherwise state ordinal 0
                // switches the mode directly, ordinal 2 first cancels the running session and
                // switches through the host, and any other state returns without refreshing.
                if (voiceFlow.mode == selectedMode) return
                when (voiceFlow.state.ordinal) {
                    0 -> {
                        voiceFlow.setMode(selectedMode)
                    }
                    2 -> {
                        voiceFlow.cancelSession()
                        voiceToolbarHost.setVoiceMode(selectedMode)
                    }
                    else -> return
                }
                // The toolbar is refreshed only after a mode change.
                voiceToolbarView.refresh()
            }

            6 -> {
                val symbolPanel = target as SymbolPanel
                val onInserted = symbolPanel.onInsert
                if (onInserted != null) {
                    // The panel's expanded flag is passed along with the symbol.
                    onInserted.invoke(this.payload as String, symbolPanel.expanded)
                }
            }

            7 -> {
                val listener = (target as ClipboardPanelView).listener
                if (listener != null) {
                    // The listener is cast to ImeController and receives only the entry's text.
                    val text = (this.payload as ClipboardStore.Entry).text
                    (listener as ImeController).commitPlainText(text)
                }
            }
            8 -> {
                (target as EmojiPanel).actions?.commitEmoji(this.payload as String)
            }

            9 -> {
                val onSelected = (target as KeyboardScrollView).onSelected
                if (onSelected != null) {
                    onSelected.invoke((this.payload as Card).choice)
                }
            }

            10 -> {
                // Tags 10 and 11 call the same container listener, with an encoding mode in one
                // case and a menu action in the other.
                val handler = (target as ScrollContainer).listener
                if (handler != null) {
                    handler((this.payload as EncodingChoice).mode)
                }
            }

            11 -> {
                val handler = (target as ScrollContainer).listener
                if (handler != null) {
                    handler((this.payload as MoreItem).action)
                }
            }

            12 -> {
                val textHandler = (target as ActionBarPanel).textHandler
                if (textHandler != null) {
                    textHandler(this.payload as String)
                }
            }

            13 -> {
                // Only the id of the KeyboardStyle payload reaches the handler.
                val kindHandler = (target as ActionBarPanel).kindHandler
                if (kindHandler != null) {
                    kindHandler((this.payload as KeyboardStyle).id)
                }
            }

            14 -> {
                val listener = (target as EmojiPopupView).listener
                if (listener != null) {
                    (listener as ImeController).commitPhrase(this.payload as UserPhrase)
                }
            }

            else -> {
                // Any tag not listed, including negative ones, lands here: the popup is dismissed
                // if present, then the payload lambda runs in every case.
                val popup = (target as EmojiPopupView).popup
                if (popup != null) {
                    popup.dismiss()
                }
                (this.payload as () -> Unit).invoke()
            }
        }
    }
}
