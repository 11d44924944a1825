/*
 * Turns each emitted string into the refresh that it needs, reading new values from graph.settings
 * and pushing them into the session, views, loaders or clipboard store that the HanjaHandler
 * holds. In mode 0 the string is a language code from dictionary updates. In any other mode it is
 * a setting key, and a key that matches no branch does nothing. Some branches only copy one value
 * into the session, while others rebuild views in a fixed order.
 */
package ime.session

import app.ime.LocaleUtils
import app.ime.SettingsStore
import ime.session2.ArabicLetterJoiner
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Mode 0 reacts to dictionary updates for the current language; any other mode reacts to changed setting keys.
internal class SettingsApplier(
    private val service: HanjaHandler,
    private val mode: Int,
) : FlowCollector<String> {
    /**
     * Runs on the collecting coroutine, so every service call below uses the collector's
     * dispatcher. GraphSettingsWatcher, by contrast, launches its reset on service.scope.
     */
    override suspend fun emit(key: String) {
        when (mode) {
            0 -> {
                // Updates for other languages are ignored, and so are all updates when no engine
                // is active but a manifest exists.
                if (key == service.language.code &&
                    (service.activeEngine != null || !service.hasManifest)
                ) {
                    // The reset happens only if the looked-up dictionary differs from the active
                    // engine, so a repeated notice for the dictionary already in use changes
                    // nothing.
                    if (service.graph.dictLoader.lookup(key) != service.activeEngine) {
                        service.resetPendingInput(false)
                    }
                }
            }
            else -> {
                // A when expression takes the first branch that matches, and literal keys come
                // before the computed custom-symbols key.
                when (key) {
                    "current_language" -> {
                        // The input mode is applied again from the stored keyboard state instead
                        // of being derived from the key.
                        service.applyInputMode(service.graph.settings.keyboardState)
                    }
                    "predict_after_backspace" -> {
                        // Each prediction toggle re-runs applyPreferences as a whole rather than
                        // changing one field.
                        service.applyPreferences()
                    }
                    "predict_after_cursor" -> {
                        service.applyPreferences()
                    }
                    "predict_after_commit" -> {
                        service.applyPreferences()
                    }
                    "offline_mode" -> {
                        // Input stays enabled only while the input view is shown and offline mode
                        // is off. For example, with offlineMode true the handler is disabled even
                        // if the view is visible.
                        service.graph.inputHandler.setEnabled(
                            service.imeService.isInputViewShown &&
                                !service.graph.settings.offlineMode,
                        )
                    }
                    "symbol_autoconvert" -> {
                        // The suppression flag is true when autocorrect is disabled or the
                        // no-extract flag is set. Three more keys pass the same flag.
                        service.applySessionSettings(
                            service.autoCorrectDisabled || service.hasNoExtractFlag(),
                        )
                    }
                    "auto_space_mixed" -> {
                        service.session.autoSpace = service.graph.settings.autoSpaceMixed
                    }
                    "pair_complete" -> {
                        service.applySessionSettings(
                            service.autoCorrectDisabled || service.hasNoExtractFlag(),
                        )
                    }
                    "auto_capitalize" -> {
                        service.applyAutoCapitalize()
                    }
                    "auto_numbering" -> {
                        service.applySessionSettings(
                            service.autoCorrectDisabled || service.hasNoExtractFlag(),
                        )
                    }
                    "double_space_period" -> {
                        service.session.doubleSpacePeriod = service.graph.settings.doubleSpacePeriod
                    }
                    "latin_autocorrect" -> {
                        service.session.latinAutoCorrect = service.graph.settings.latinAutoCorrect
                    }
                    "translit_hint" -> {
                        // The unchanged candidate list and source are submitted again, so the
                        // current candidates go through setCandidates once more under the new
                        // setting.
                        service.setCandidates(service.candidates, service.candidateSource)
                    }
                    "space_select_mode", "correction_mark" -> {
                        service.applyPreferences()
                    }
                    "learning_enabled" -> {
                        // Learning ends up enabled only when the setting is on and nothing
                        // suppresses it. With learningEnabled true and autoCorrectDisabled true,
                        // setEnabled receives false.
                        val suppressed = service.autoCorrectDisabled || service.hasNoExtractFlag()
                        service.session.setEnabled(
                            service.graph.settings.learningEnabled && !suppressed,
                        )
                        // The reset and the candidate resubmission come after setEnabled, so both
                        // see the new enabled state.
                        service.resetPendingInput(false)
                        service.setCandidates(service.candidates, service.candidateSource)
                    }
                    "one_hand_mode" -> {
                        // The safe call skips this when there is no root view. The same call
                        // reappears after a theme change.
                        service.rootView?.applyState(
                            service.graph.settings.oneHandMode,
                            service.theme,
                        )
                    }
                    "translit_fuzzy", "morph_recall", "num_assoc", "abbrev_input" -> {
                        service.resetPendingInput(false)
                    }
                    "voice_punct_style", "voice_arabic_digits", "voice_trim_punct" -> {
                        // VoiceSurface is compared with == while KeyboardSurface is checked with
                        // is, so the toolbar refreshes only while the voice surface is active.
                        if (service.activeMode == VoiceSurface) {
                            service.voiceToolbar?.refresh()
                        }
                    }
                    "typo_correction" -> {
                        service.resetPendingInput(false)
                    }
                    "hotwords_enabled" -> {
                        // Launched on graph.scope, so emit returns without waiting for the pack to
                        // load.
                        service.graph.scope.launch {
                            service.graph.packLoader.load(service.language.code)
                        }
                    }
                    "zh_traditional_output", "zh_punct_chinese", "zh_fuzzy_mask" -> {
                        service.syncSettings()
                    }
                    "candidate_text_scale" -> {
                        // One scale value goes to both the candidate root and the panel host, and
                        // either one is skipped when null.
                        val scale = service.graph.settings.candidateTextScale.scale
                        service.candidateRoot?.setTextScale(scale)
                        service.panelHost?.setTextScale(scale)
                    }
                    "keyboard_row_base_dp" -> {
                        // The keyboard is always refreshed, but the layer is updated only while a
                        // keyboard surface is active.
                        service.refreshKeyboard()
                        if (service.activeMode is KeyboardSurface) {
                            service.updateKeyboardLayer()
                        }
                    }
                    "clipboard_enabled" -> {
                        // The store flag is set before updateClipboardPanel, so the panel reads
                        // the new value.
                        service.clipboardStore.enabled = service.graph.settings.clipboardEnabled
                        service.updateClipboardPanel()
                    }
                    "ui_language" -> {
                        service.toggleVoice()
                        // uiContext is replaced before createInputView runs, so the new input view
                        // is created after the stored locale has been applied.
                        service.uiContext = LocaleUtils.applyStoredLocale(
                            service,
                            service.graph.settings.uiLanguage,
                        )
                        service.keyboardLayout = null
                        service.imeService.setInputView(service.createInputView())
                        service.refreshKeyboard()
                        service.setCandidates(service.candidates, service.candidateSource)
                    }
                    "theme", "keyboard_skin" -> {
                        // The theme is reloaded first, because applyState and the later refreshes
                        // read service.theme.
                        service.theme = service.loadTheme()
                        service.rootView?.applyState(
                            service.graph.settings.oneHandMode,
                            service.theme,
                        )
                        service.refreshKeyboard()
                        service.updateVisiblePanel()
                        service.setCandidates(service.candidates, service.candidateSource)
                    }
                    "zh_layout_mode", "mvf_latin_keyboard" -> {
                        service.applyInputMode(service.graph.settings.keyboardState)
                    }
                    "mongolian_encoding_mode" -> {
                        // The session's input mode is recomputed before the panel update and the
                        // conditional refresh.
                        service.session.inputMode = service.currentInputMode()
                        service.updateVisiblePanel()
                        service.refreshIfNeeded()
                    }
                    "emoji_key", "mvf_key_hints", "long_press_speed", "number_row_enabled" -> {
                        service.refreshKeyboard()
                    }
                    "zh_slash_comma", "emoji_suggest", "zh_mixed_english" -> {
                        service.applySessionSettings(
                            service.autoCorrectDisabled || service.hasNoExtractFlag(),
                        )
                    }
                    "toolbar_items" -> {
                        service.refreshIfNeeded()
                    }
                    "bo_auto_tsheg" -> {
                        service.session.ignoreInput = service.graph.settings.boAutoTsheg
                    }
                    "phrase_assoc", "phrase_in_complete" -> {
                        service.resetPendingInput(false)
                    }
                    "ug_auto_hamza" -> {
                        // The flag is set on ArabicLetterJoiner itself rather than on this
                        // session's state.
                        ArabicLetterJoiner.enabled = service.graph.settings.ugAutoHamza
                    }
                    // The key is computed from the current language at each emit, so after a
                    // language switch only the new language's custom-symbols key matches.
                    SettingsStore.customSymbolsKey(service.language) -> {
                        service.refreshKeyboard()
                    }
                }
            }
        }
    }
}
