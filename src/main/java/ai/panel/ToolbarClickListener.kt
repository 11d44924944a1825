/*
 * Routes clicks from the voice toolbar's buttons, with one listener instance per button whose kind
 * picks the branch. Branches that need toolbar.host do nothing when it is null. They close or hide
 * the input surface, start or stop dictation through host.voiceFlow, open the voice screen, or
 * build option lists for toolbar.languageMenu. The two menu branches and the retry branch do
 * nothing while voiceFlow reports busy. Selections write settings and call toolbar.refresh so the
 * toolbar redraws from the new state.
 */
package ai.panel

import android.view.View
import app.ai.LanguageRegistry
import app.bridge.AppUiHelpers
import app.ime.Language
import app.ime.TibetanDialect

/** Handles clicks on the voice toolbar's buttons; [kind] selects the button. */
class ToolbarClickListener(val toolbar: VoiceToolbarView, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // A null callback makes this click a no-op.
                toolbar.pendingCallback?.invoke()
            }
            1 -> {
                // The transcript is collapsed and redrawn even when host is null; only the closing
                // steps below need host.
                toolbar.transcriptView.expanded = false
                toolbar.refresh()
                val actions = toolbar.host
                if (actions != null) {
                    val controller = actions.service
                    controller.closeSurface()
                    controller.service.requestHideSelf(0)
                }
            }
            2 -> {
                val actions = toolbar.host
                if (actions != null) {
                    val state = actions.voiceFlow
                    // Only idle (start) and listening (stop) act. Any other state ignores the click.
                    when (state.state) {
                        // IDLE starts dictation with a null mode, unlike kind 7, which passes the
                        // current mode.
                        RecognizerState.IDLE -> toolbar.startDictation(null)
                        RecognizerState.LISTENING -> state.stopListening()
                        else -> Unit
                    }
                }
            }
            3 -> {
                val actions = toolbar.host
                if (actions != null) {
                    // Only closes the surface; unlike kind 1 it neither collapses the transcript
                    // nor calls requestHideSelf.
                    actions.service.closeSurface()
                }
            }
            4 -> {
                val actions = toolbar.host
                if (actions != null) {
                    actions.service.openScreen("voice")
                }
            }
            5 -> {
                // This menu is anchored to the left button.
                val anchor = toolbar.leftButton.root
                val actions = toolbar.host
                // The menu is not offered while a session is running.
                if (actions != null && !actions.voiceFlow.isBusy()) {
                    val controller = actions.service
                    val selected = controller.graph.settings.getVoiceLanguage()
                    // The label for the automatic entry comes from a string resource.
                    val autoLabel = toolbar.context.getString(2131428075)
                    // The automatic entry always comes first, stores an empty language code with
                    // no dialect, and is checked when the stored voice language is empty.
                    val options = arrayListOf(MenuOption({ VoiceToolbarView.applyDialectSelection(actions, toolbar, "", null) }, autoLabel, selected.isEmpty()))
                    for (language in Language.all) {
                        if (language == Language.BO) {
                            // One entry per dialect of this language.
                            for (dialect in TibetanDialect.entries) {
                                val label = AppUiHelpers.dialectLabel(toolbar.context, language.code, dialect)
                                // A dialect entry is checked only when both the stored language
                                // code and the stored dialect match.
                                val isSelected = selected == language.code && controller.graph.settings.getTibetanDialect() == dialect
                                options.add(MenuOption({ VoiceToolbarView.applyDialectSelection(actions, toolbar, language.code, dialect) }, label, isSelected))
                            }
                            continue
                        }
                        val label = AppUiHelpers.languageName(toolbar.context, language.code)
                        val isSelected = selected == language.code
                        // Every other language stores its code with a null dialect.
                        options.add(MenuOption({ VoiceToolbarView.applyDialectSelection(actions, toolbar, language.code, null) }, label, isSelected))
                    }
                    val theme = toolbar.theme
                    // Both menus render with the typeface that host returns for "mvf".
                    val typeface = actions.getTypeface("mvf")
                    toolbar.languageMenu.show(anchor, theme, options, typeface)
                }
            }
            6 -> {
                // This menu is anchored to the right button.
                val anchor = toolbar.rightButton.root
                val actions = toolbar.host
                if (actions != null && !actions.voiceFlow.isBusy()) {
                    val selected = actions.service.translateLanguagePair
                    // Target choices come from LanguageRegistry, not from Language.all, and keep
                    // its order.
                    val options = LanguageRegistry.supportedLanguages.map { lang ->
                        val label = AppUiHelpers.languageName(toolbar.context, lang.code)
                        // The checked entry is the one whose code equals translateLanguagePair.
                        val isSelected = lang.code == selected
                        MenuOption({
                            // The trimmed code is saved under "translate_target" with apply, which
                            // writes asynchronously, and the toolbar then refreshes.
                            actions.service.graph.settings.prefs.edit().putString("translate_target", lang.code.trim()).apply()
                            toolbar.refresh()
                        }, label, isSelected)
                    }
                    val theme = toolbar.theme
                    val typeface = actions.getTypeface("mvf")
                    toolbar.languageMenu.show(anchor, theme, options, typeface)
                }
            }
            7 -> {
                val actions = toolbar.host
                if (actions != null) {
                    val state = actions.voiceFlow
                    if (!state.isBusy()) {
                        // A pending result is retried with its last target language. Non-blank
                        // translate input is translated again if translation is possible,
                        // otherwise the toolbar only refreshes. Anything else starts the current
                        // mode.
                        if (state.hasPendingCommit()) {
                            state.translateTo(state.targetLang)
                        } else if (state.mode == CommitMode.TRANSLATE && state.composingText.isNotBlank()) {
                            if (actions.isEnabled) {
                                // Retranslation uses the current translateLanguagePair, whereas a
                                // pending commit reuses its own targetLang.
                                state.translateTo(actions.service.translateLanguagePair)
                            } else {
                                toolbar.refresh()
                            }
                        } else {
                            // Passes state.mode, so a new session continues in the current commit
                            // mode.
                            toolbar.startDictation(state.mode)
                        }
                    }
                }
            }
            else -> {
                // Any kind other than 0 through 7 lands here, and a null onVoiceClick does
                // nothing.
                toolbar.onVoiceClick?.invoke()
            }
        }
    }
}
