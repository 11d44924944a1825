package ai.panel

import android.view.View
import app.ai.LanguageRegistry
import app.bridge.AppUiHelpers
import app.ime.DialectOption
import app.ime.Language
import app.offline.SortComparator
import app.support.AppUtils
import app.ui3.ActionLambda
import ime.session.DispatchTask
import work.ForegroundTask

/** Handles clicks on the toolbar's buttons; [kind] selects the button. */
class ToolbarClickListener(val toolbar: ToolbarView, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                toolbar.onPrimaryClick?.invoke()
            }
            1 -> {
                // Collapses the toolbar before the input view is asked to hide.
                toolbar.expanded = false
                toolbar.refresh()
                val actions = toolbar.actions
                if (actions != null) {
                    val controller = actions.controller
                    AppUtils.onHideRequested(controller)
                    controller.service.requestHideSelf(0)
                }
            }
            2 -> {
                val actions = toolbar.actions
                if (actions != null) {
                    val state = actions.assistant()
                    // Only status ordinals 0 and 2 act. Any other status ignores the click.
                    when (state.status.ordinal) {
                        0 -> toolbar.showMode(null)
                        2 -> state.resume()
                    }
                }
            }
            3 -> {
                val actions = toolbar.actions
                if (actions != null) {
                    actions.controller.performQuickAction()
                }
            }
            4 -> {
                val actions = toolbar.actions
                if (actions != null) {
                    actions.controller.openPanel("voice")
                }
            }
            5 -> {
                val anchor = toolbar.sourceLanguageButton.container
                val actions = toolbar.actions
                // The menu is not offered while the assistant is busy.
                if (actions != null && !actions.assistant().isBusy()) {
                    val controller = actions.controller
                    val selected = controller.graph.settings.sourceLanguage()
                    val autoLabel = toolbar.context.getString(2131428075)
                    // The first entry is checked when no source language is set.
                    val options = arrayListOf(MenuOption(DispatchTask(actions, 2, toolbar), autoLabel, selected.isEmpty()))
                    for (language in Language.available.sortedWith(SortComparator(5))) {
                        // BO gets one entry per dialect instead of a plain entry. An entry is
                        // checked only when both the code and the dialect match.
                        if (language == Language.BO) {
                            // One entry per dialect of this language.
                            for (dialect in DialectOption.entries) {
                                val label = AppUiHelpers.dialectLabel(toolbar.context, language.code, dialect)
                                val isSelected = selected == language.code && controller.graph.settings.dialect() == dialect
                                options.add(MenuOption(ActionLambda(language, dialect, actions, toolbar, 14), label, isSelected))
                            }
                            continue
                        }
                        val label = AppUiHelpers.languageLabel(toolbar.context, language.code)
                        val isSelected = selected == language.code
                        options.add(MenuOption(ForegroundTask(language, actions, toolbar, 15), label, isSelected))
                    }
                    val theme = toolbar.theme
                    val typeface = actions.typeface("mvf")
                    toolbar.menu.show(anchor, theme, options, typeface)
                }
            }
            6 -> {
                val anchor = toolbar.targetLanguageButton.container
                val actions = toolbar.actions
                if (actions != null && !actions.assistant().isBusy()) {
                    val selected = actions.controller.targetLanguageCode()
                    // Target choices come from LanguageRegistry, not from Language.available, and
                    // keep its order.
                    val options = LanguageRegistry.languages.map { lang ->
                        val label = AppUiHelpers.languageLabel(toolbar.context, lang.code)
                        val isSelected = lang.code == selected
                        MenuOption(ForegroundTask(actions, lang, toolbar, 16), label, isSelected)
                    }
                    val theme = toolbar.theme
                    val typeface = actions.typeface("mvf")
                    toolbar.menu.show(anchor, theme, options, typeface)
                }
            }
            7 -> {
                val actions = toolbar.actions
                if (actions != null) {
                    val state = actions.assistant()
                    if (!state.isBusy()) {
                        // An existing result is rerun with its last target language. Non-blank
                        // translate input starts fresh if translation is possible, otherwise the
                        // toolbar only refreshes. Anything else shows the current mode.
                        if (state.hasResult()) {
                            state.start(state.lastTargetLanguage)
                        } else if (state.mode == AssistMode.TRANSLATE && state.input.isNotBlank()) {
                            if (actions.canTranslate()) {
                                state.start(actions.controller.targetLanguageCode())
                            } else {
                                toolbar.refresh()
                            }
                        } else {
                            toolbar.showMode(state.mode)
                        }
                    }
                }
            }
            else -> {
                // Every kind not listed above falls through to the secondary action.
                toolbar.onSecondaryClick?.invoke()
            }
        }
    }
}
