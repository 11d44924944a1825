package control

import app.ime.LocaleUtils
import app.ime.SettingsStore
import ime.session.ImeController
import ime.session2.ArabicLetterJoiner
import kotlinx.coroutines.launch

/**
 * Applies a changed setting to the running keyboard, on the controller's scope. Keys without an
 * effect on the keys, the candidate bar or the typing session are ignored here.
 */
class SettingsChangeHandler(private val controller: ImeController) {
    fun handle(key: String) {
        controller.scope.launch { apply(key) }
    }

    private fun apply(key: String) {
        val service = controller
        val settings = service.graph.settings
        when (key) {
            "current_language", "zh_layout_mode", "mvf_latin_keyboard" -> {
                // The keyboard's own switch saved this choice; only a change made elsewhere
                // switches the keyboard.
                val state = settings.getKeyboardState()
                if (state != service.keyboardMode) service.switchMode(state)
            }
            "predict_after_backspace", "predict_after_cursor", "predict_after_commit",
            "space_select_mode", "correction_mark" -> {
                service.applyPreferences()
                service.candidateBar?.correctionMark = settings.correctionMark
            }
            // Suppression is true while autocorrect is disabled for the editor. The other
            // session-setting branches pass the same value.
            "symbol_autoconvert", "pair_complete", "auto_numbering", "zh_slash_comma", "emoji_suggest",
            "zh_mixed_english", "zh_traditional_output", "zh_punct_chinese", "zh_fuzzy_mask" ->
                service.applySessionSettings(service.autoCorrectDisabled)
            "auto_space_mixed" -> service.session.autoSpace = settings.autoSpaceMixed
            "auto_capitalize" -> {
                service.applyAutoCapitalize()
                service.refreshKeyboard()
            }
            "double_space_period" -> service.session.doubleSpacePeriod = settings.doubleSpacePeriod
            "latin_autocorrect" -> service.session.latinAutoCorrect = settings.latinAutoCorrect
            // The hint under the candidates is drawn with them, so they are drawn again.
            "translit_hint" -> service.setCandidates(service.candidates, service.candidateSource)
            "learning_enabled" -> {
                // Learning is on only when the setting is on and the session is not suppressed.
                service.session.enabled = settings.learningEnabled && !service.autoCorrectDisabled
                // Pending input is dropped and the candidates are redrawn so none are left from
                // the old learning state.
                service.resetPendingInput(false)
                service.setCandidates(service.candidates, service.candidateSource)
            }
            "one_hand_mode" -> service.rootView?.applyState(settings.getOneHandMode(), service.theme)
            "translit_fuzzy", "morph_recall", "num_assoc", "abbrev_input", "typo_correction", "phrase_assoc",
            "phrase_in_complete" -> service.resetPendingInput(false)
            "candidate_text_scale" -> service.candidateBar?.textScale = settings.getCandidateTextScale().scale
            "keyboard_row_base_dp", "emoji_key", "mvf_key_hints", "long_press_speed", "number_row_enabled" ->
                service.refreshKeyboard()
            "clipboard_enabled" -> {
                service.clipboardStore.enabled = settings.clipboardEnabled
                service.updateClipboardPanel()
            }
            "ui_language" -> {
                // The locale context is replaced before createInputView, so the new view is built
                // with the stored UI language.
                service.localeContext = LocaleUtils.wrapContext(service, settings.getUiLanguage())
                service.keyboardLayout = null
                if (service.rootView != null) service.service.setInputView(service.createInputView())
                service.setCandidates(service.candidates, service.candidateSource)
            }
            "theme", "keyboard_skin" -> {
                // The theme is loaded first, because the root view, keyboard and candidates below
                // all read it.
                service.theme = service.loadTheme()
                service.rootView?.applyState(settings.getOneHandMode(), service.theme)
                service.candidateBar?.palette = service.theme
                service.refreshKeyboard()
                service.setCandidates(service.candidates, service.candidateSource)
            }
            "mongolian_encoding_mode", "toolbar_items" -> {
                service.session.inputMode = settings.getMongolianEncodingMode()
                service.refreshToolbar()
            }
            "bo_auto_tsheg" -> service.session.useTsheg = settings.boAutoTsheg
            // This sets a global flag on ArabicLetterJoiner, not session state.
            "ug_auto_hamza" -> ArabicLetterJoiner.simplifyForMixedLanguage = settings.ugAutoHamza
            // The file name depends on the current language and is computed on each change.
            SettingsStore.customSymbolsKey(service.currentLanguage) -> service.refreshKeyboard()
        }
    }
}
