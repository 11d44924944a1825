/*
 * Keeps the input method's settings in one private SharedPreferences file and turns them into
 * typed values. On/off settings go through BooleanPreference delegates tied to this store.
 * Enum-like settings are stored by name or code and read back with a case-insensitive lookup and a
 * fixed default, and numeric ones are clamped when read. snapshot() gathers the settings into one
 * ImeSettingsSnapshot, settingsFlow() re-emits it as preferences change, and observeSettings()
 * only signals that a key outside excludedKeys changed. Writers use apply(), so a write reaches
 * memory at once and the disk later.
 */
package app.ime

import android.content.Context
import android.content.SharedPreferences
import app.preferences.BooleanPreference
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Only the application context's preferences are kept and the constructor parameter is not stored,
 * so holding a store does not keep the passed context alive.
 */
class SettingsStore(context: Context) {

    // Preferences file backing every setting of this store.
    val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences("ime_settings", Context.MODE_PRIVATE)

    /**
     * Each toggle is a delegated property given this store, its own preference key and the default
     * that applies when nothing is stored. Other methods here name some of these key strings
     * directly, such as saveKeyboard and excludedKeys, so a key must stay in step with those
     * references.
     */
    var learningEnabled by BooleanPreference(this, "learning_enabled", true)
    var boAutoTsheg by BooleanPreference(this, "bo_auto_tsheg", true)
    var ugAutoHamza by BooleanPreference(this, "ug_auto_hamza", true)
    var phraseInComplete by BooleanPreference(this, "phrase_in_complete", false)
    var typoCorrection by BooleanPreference(this, "typo_correction", true)
    var morphRecall by BooleanPreference(this, "morph_recall", true)
    var abbrevInput by BooleanPreference(this, "abbrev_input", true)
    var translitFuzzy by BooleanPreference(this, "translit_fuzzy", true)
    var numAssoc by BooleanPreference(this, "num_assoc", true)
    var phraseAssoc by BooleanPreference(this, "phrase_assoc", true)
    var predictAfterCommit by BooleanPreference(this, "predict_after_commit", true)
    var predictAfterBackspace by BooleanPreference(this, "predict_after_backspace", false)
    var predictAfterCursorMove by BooleanPreference(this, "predict_after_cursor", false)
    var correctionMark by BooleanPreference(this, "correction_mark", true)
    var keySound by BooleanPreference(this, "key_sound", false)
    var numberRowEnabled by BooleanPreference(this, "number_row_enabled", false)
    var emojiKey by BooleanPreference(this, "emoji_key", false)
    var mvfKeyHints by BooleanPreference(this, "mvf_key_hints", true)
    var contactsDict by BooleanPreference(this, "contacts_dict", false)
    var voiceTrimTrailingPunct by BooleanPreference(this, "voice_trim_punct", false)
    var voiceArabicDigits by BooleanPreference(this, "voice_arabic_digits", false)
    var voiceAiPolish by BooleanPreference(this, "voice_ai_polish", false)
    var offlineAiEnabled by BooleanPreference(this, "offline_ai_enabled", false)
    var autoSpaceMixed by BooleanPreference(this, "auto_space_mixed", true)
    var doubleSpacePeriod by BooleanPreference(this, "double_space_period", false)
    var enterSends by BooleanPreference(this, "enter_sends", true)
    var autoCapitalize by BooleanPreference(this, "auto_capitalize", true)
    var latinAutoCorrect by BooleanPreference(this, "latin_autocorrect", true)
    var otpFill by BooleanPreference(this, "otp_fill", true)
    /**
     * Uses the same key string that saveKeyboard writes, and getKeyboardState reads it back
     * through this property.
     */
    var mvfLatinKeyboard by BooleanPreference(this, "mvf_latin_keyboard", false)
    var translitHint by BooleanPreference(this, "translit_hint", true)
    var zhPunctuationChinese by BooleanPreference(this, "zh_punct_chinese", true)
    var zhTraditionalOutput by BooleanPreference(this, "zh_traditional_output", false)
    var autoNumbering by BooleanPreference(this, "auto_numbering", true)
    var pairComplete by BooleanPreference(this, "pair_complete", true)
    var symbolAutoconvert by BooleanPreference(this, "symbol_autoconvert", true)
    var zhSlashComma by BooleanPreference(this, "zh_slash_comma", true)
    var zhFullwidthAscii by BooleanPreference(this, "zh_fullwidth_ascii", false)
    var emojiSuggest by BooleanPreference(this, "emoji_suggest", true)
    var zhMixedEnglish by BooleanPreference(this, "zh_mixed_english", true)
    var offlineMode by BooleanPreference(this, "offline_mode", false)
    var hotwordsEnabled by BooleanPreference(this, "hotwords_enabled", true)
    var syncClipboard by BooleanPreference(this, "sync_clipboard", false)
    var syncPhrases by BooleanPreference(this, "sync_phrases", true)
    var syncLexicon by BooleanPreference(this, "sync_lexicon", true)
    var clipboardEnabled by BooleanPreference(this, "clipboard_enabled", true)
    var phraseRecentFirst by BooleanPreference(this, "phrase_recent_first", true)
    var clipboardChip by BooleanPreference(this, "clipboard_chip", true)
    var privacyAccepted by BooleanPreference(this, "privacy_accepted", false)
    var onboardingCompleted by BooleanPreference(this, "onboarding_completed", false)
    var autoBackup by BooleanPreference(this, "auto_backup", false)
    /** Whether the home page shows the cloud sync's status card. */
    var showStatusCard by BooleanPreference(this, "show_status_card", false)

    /**
     * A stored code that findLanguageByCode cannot resolve is treated like no stored code. Both
     * cases fall back to Language.ZH when it is in Language.all, and otherwise to the first entry
     * of Language.all.
     */
    fun getCurrentLanguage(): Language {
        val code = prefs.getString("current_language", null)
        return code?.let { Language.findLanguageByCode(it) }
            ?: if (Language.all.contains(Language.ZH)) Language.ZH else Language.all.first()
    }

    /**
     * The code is written without a check; an unknown code is caught later by the fallback in
     * getCurrentLanguage.
     */
    fun setActiveLanguage(code: String) = prefs.edit().putString("current_language", code).apply()

    /**
     * All keys go through one editor and one apply(), so they land together. The language code is
     * always written, but a null layout mode or null mvfLatinKeyboard leaves the value already
     * stored under that key untouched.
     */
    fun saveKeyboard(keyboard: BackupItem) {
        prefs.edit().apply {
            putString("current_language", keyboard.language.code)
            keyboard.zhLayoutMode?.let { putInt("zh_layout_mode", it) }
            keyboard.mvfLatinKeyboard?.let { putBoolean("mvf_latin_keyboard", it) }
            apply()
        }
    }

    /** Codes of the languages switched off on the keyboard; every other language is on. */
    fun disabledLanguageCodes(): Set<String> = prefs.getStringSet("disabled_languages", null).orEmpty()

    /**
     * Builds a new set instead of changing the one getStringSet returned. Example: stored {"a"},
     * disabling "b" writes {"a","b"} and enabling "a" writes {}. Repeating either call writes an
     * equal set.
     */
    fun setLanguageEnabled(language: Language, enabled: Boolean) {
        val off = disabledLanguageCodes()
        prefs.edit().putStringSet("disabled_languages", if (enabled) off - language.code else off + language.code).apply()
    }

    /**
     * Rebuilds the keyboard choice that saveKeyboard stores, from the resolved language, the
     * clamped layout mode and the mvfLatinKeyboard toggle.
     */
    fun getKeyboardState(): BackupItem {
        val language = getCurrentLanguage()
        return BackupItem.findLanguageOption(language, getZhLayoutMode(), mvfLatinKeyboard)
    }

    /**
     * The newer key wins whenever it exists, even if the legacy key is also present. Its value is
     * clamped, so a stored 70 reads as 62 and a stored 30 as 44. Only when it is absent is the
     * legacy name mapped, with any unknown or missing name giving 54.
     */
    fun getKeyboardRowBaseDp(): Int {
        if (prefs.contains("keyboard_row_base_dp")) {
            return prefs.getInt("keyboard_row_base_dp", 54).coerceIn(44, 62)
        }
        // Older builds stored a named height instead of a row size.
        return when (prefs.getString("keyboard_height", null)) {
            "small" -> 48
            "large" -> 60
            else -> 54
        }
    }

    /**
     * Clamps to the same 44..62 range as the reader. Once this has run, the legacy height key is
     * never consulted again.
     */
    fun saveKeyboardRowBaseDp(value: Int) {
        prefs.edit().putInt("keyboard_row_base_dp", value.coerceIn(44, 62)).apply()
    }

    /**
     * Values outside 0..2 are pulled to the nearest end, so 5 reads as 2 and -1 as 0.
     */
    fun getZhLayoutMode(): Int = prefs.getInt("zh_layout_mode", 0).coerceIn(0, 2)

    /**
     * Matches the stored text against enum names ignoring case, so "left" finds a constant named
     * LEFT if one exists. A missing or unmatched name gives OFF. saveOneHandMode stores
     * value.name, so a saved value reads back unchanged.
     */
    fun getOneHandMode(): OneHandMode {
        val name = prefs.getString("one_hand_mode", null)
        return OneHandMode.all.find { it.name.equals(name, ignoreCase = true) } ?: OneHandMode.OFF
    }

    fun saveOneHandMode(value: OneHandMode) {
        prefs.edit().putString("one_hand_mode", value.name).apply()
    }

    fun getCandidateTextScale(): CandidateTextScale {
        val name = prefs.getString("candidate_text_scale", null)
        return CandidateTextScale.all.find { it.name.equals(name, ignoreCase = true) } ?: CandidateTextScale.DEFAULT
    }

    /** No key sound and no vibration: the keyboard gives no key feedback. */
    val feedbackMuted: Boolean get() = !keySound && getHapticStrength() == HapticStrength.OFF

    /**
     * A missing or unknown name means MEDIUM, so feedbackMuted is false until OFF has been stored
     * explicitly.
     */
    fun getHapticStrength(): HapticStrength {
        val name = prefs.getString("haptic_strength", null)
        return HapticStrength.all.find { it.name.equals(name, ignoreCase = true) } ?: HapticStrength.MEDIUM
    }

    fun getLongPressSpeed(): LongPressSpeed {
        val name = prefs.getString("long_press_speed", null)
        return LongPressSpeed.all.find { it.name.equals(name, ignoreCase = true) } ?: LongPressSpeed.NORMAL
    }

    fun getMongolianEncodingMode(): MongolianEncodingMode {
        val name = prefs.getString("mongolian_encoding_mode", null)
        return MongolianEncodingMode.all.find { it.name.equals(name, ignoreCase = true) }
            ?: MongolianEncodingMode.ANDROID
    }

    fun getSpaceSelectMode(): SpaceSelectMode {
        val name = prefs.getString("space_select_mode", null)
        return SpaceSelectMode.all.find { it.name.equals(name, ignoreCase = true) } ?: SpaceSelectMode.AUTO
    }

    /**
     * Unlike the name-based lookups, this one compares the trimmed stored text against each
     * dialect's code. A null stored value matches nothing and yields DEFAULT.
     */
    fun getTibetanDialect(): TibetanDialect {
        val code = prefs.getString("tibetan_dialect", null)
        return TibetanDialect.all.find { it.code.equals(code?.trim(), ignoreCase = true) } ?: TibetanDialect.DEFAULT
    }

    fun getVoicePunctStyle(): VoicePunctStyle {
        val name = prefs.getString("voice_punct_style", null)
        return VoicePunctStyle.all.find { it.name.equals(name, ignoreCase = true) } ?: VoicePunctStyle.AS_IS
    }

    fun getUiLanguage(): String {
        val v = prefs.getString("ui_language", "system")
        // Only codes listed in LocaleUtils.supportedLanguages are returned; anything else reads as "system".
        return v?.takeIf { it in LocaleUtils.supportedLanguages } ?: "system"
    }

    // Builds a bitmask from the fuzzy and association toggles.
    fun getFuzzyFlags(): Int {
        // Some toggles set several bits. With every toggle on, the mask is
        // 1+2+4+8+16+32+64+128+256+512 = 1023. With all off it is 128, because that bit is always
        // set. With only translitFuzzy on it is 16+32+64+128 = 240.
        val flags = arrayOf(
            1 to typoCorrection,
            2 to typoCorrection,
            4 to morphRecall,
            8 to abbrevInput,
            16 to translitFuzzy,
            32 to translitFuzzy,
            64 to translitFuzzy,
            128 to true,
            256 to numAssoc,
            512 to phraseAssoc
        )
        var mask = 0
        for ((bit, enabled) in flags) {
            if (enabled) mask = mask or bit
        }
        return mask
    }

    /**
     * A missing key gives the defaults, while a blank stored string gives an empty toolbar, so
     * clearing the toolbar survives a reload. Unknown codes are dropped and ENCODING is filtered
     * out before distinct() and take(6), so neither one uses up one of the six slots.
     */
    fun getToolbarItems(): List<ToolbarItem> {
        val s = prefs.getString("toolbar_items", null) ?: return ToolbarItem.defaults
        if (s.isBlank()) return emptyList()
        return s.split(',').mapNotNull { code -> ToolbarItem.all.find { it.code == code.trim() } }
            .filter { it != ToolbarItem.ENCODING }
            .distinct()
            .take(6)
    }

    /**
     * Saving an empty list writes "", which reads back as an empty toolbar and not as the
     * defaults. ENCODING is not removed here; getToolbarItems drops it on read.
     */
    fun saveToolbarItems(value: List<ToolbarItem>) {
        val capped = value.distinct().take(6)
        prefs.edit().putString("toolbar_items", capped.joinToString(",") { it.code }).apply()
    }

    /** Reads all settings into a single snapshot. */
    fun snapshot(): ImeSettingsSnapshot = ImeSettingsSnapshot(
        enabledLanguages = ArrayList(Language.all.filter { it.code !in disabledLanguageCodes() }),
        currentLanguage = getCurrentLanguage(),
        learningEnabled = learningEnabled,
        boAutoTsheg = boAutoTsheg,
        ugAutoHamza = ugAutoHamza,
        mongolianEncodingMode = getMongolianEncodingMode(),
        phraseInComplete = phraseInComplete,
        typoCorrection = typoCorrection,
        morphRecall = morphRecall,
        abbrevInput = abbrevInput,
        translitFuzzy = translitFuzzy,
        numAssoc = numAssoc,
        phraseAssoc = phraseAssoc,
        recallFlags = getFuzzyFlags(),
        predictAfterCommit = predictAfterCommit,
        predictAfterBackspace = predictAfterBackspace,
        predictAfterCursorMove = predictAfterCursorMove,
        spaceSelectMode = getSpaceSelectMode(),
        correctionMark = correctionMark,
        hapticStrength = getHapticStrength(),
        keySound = keySound,
        keySoundVolume = prefs.getInt("key_sound_volume", 60).coerceIn(10, 100),
        longPressSpeed = getLongPressSpeed(),
        theme = prefs.getString("theme", "system") ?: "system",
        appTheme = prefs.getString("app_theme", "minimal") ?: "minimal",
        skin = prefs.getString("keyboard_skin", "paper") ?: "paper",
        uiLanguage = getUiLanguage(),
        keyboardRowBaseDp = getKeyboardRowBaseDp(),
        numberRowEnabled = numberRowEnabled,
        emojiKey = emojiKey,
        oneHandMode = getOneHandMode(),
        mvfKeyHints = mvfKeyHints,
        mvfLatinKeyboard = mvfLatinKeyboard,
        translitHint = translitHint,
        zhLayoutMode = getZhLayoutMode(),
        zhFuzzyMask = prefs.getInt("zh_fuzzy_mask", 0) and 0x7ff,
        zhPunctuationChinese = zhPunctuationChinese,
        zhTraditionalOutput = zhTraditionalOutput,
        autoSpaceMixed = autoSpaceMixed,
        doubleSpacePeriod = doubleSpacePeriod,
        enterSends = enterSends,
        autoCapitalize = autoCapitalize,
        latinAutoCorrect = latinAutoCorrect,
        otpFill = otpFill,
        contactsDict = contactsDict,
        voiceLanguage = getVoiceLanguage(),
        voiceTrimTrailingPunct = voiceTrimTrailingPunct,
        voicePunctStyle = getVoicePunctStyle(),
        voiceArabicDigits = voiceArabicDigits,
        voiceAiPolish = voiceAiPolish,
        tibetanDialect = getTibetanDialect(),
        offlineAiEnabled = offlineAiEnabled,
        offlineAiLanguages = prefs.getString("offline_ai_languages", null)
            ?.split(',')?.map { it.trim() }
            ?.filter { it.isNotEmpty() && Language.isKnownCode(it) }
            ?.distinct()
            ?: emptyList(),
        clipboardEnabled = clipboardEnabled,
        clipboardChip = clipboardChip,
        phraseRecentFirst = phraseRecentFirst,
        autoNumbering = autoNumbering,
        pairComplete = pairComplete,
        symbolAutoconvert = symbolAutoconvert,
        zhSlashComma = zhSlashComma,
        zhFullwidthAscii = zhFullwidthAscii,
        emojiSuggest = emojiSuggest,
        zhMixedEnglish = zhMixedEnglish,
        offlineMode = offlineMode,
        hotwordsEnabled = hotwordsEnabled,
        syncClipboard = syncClipboard,
        syncPhrases = syncPhrases,
        syncLexicon = syncLexicon,
        candidateTextScale = getCandidateTextScale(),
        toolbarItems = getToolbarItems(),
        privacyAccepted = privacyAccepted,
        onboardingCompleted = onboardingCompleted,
        showStatusCard = showStatusCard
    )

    /**
     * The listener is registered before the first snapshot is sent, so a change made in between
     * still triggers a send. SharedPreferences holds listeners only weakly, and here the
     * awaitClose block keeps the listener referenced while the flow is collected.
     * distinctUntilChanged drops a snapshot equal to the one emitted just before it.
     */
    fun settingsFlow(): Flow<ImeSettingsSnapshot> = callbackFlow {
        // Each change, a clear() included, sends a fresh snapshot.
        val listener = ConfigChangeListener(this, this@SettingsStore)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        trySend(snapshot())
        awaitClose {
            prefs.unregisterOnSharedPreferenceChangeListener(listener)
        }
    }.distinctUntilChanged()

    /**
     * An unset or unknown code reads as an empty string.
     */
    fun getVoiceLanguage(): String {
        val v = prefs.getString("voice_language", null)
        return if (v != null && Language.isKnownCode(v)) v else ""
    }

    /**
     * The code is trimmed but not checked; getVoiceLanguage turns an unknown code back into an
     * empty string on read.
     */
    fun saveVoiceLanguage(s: String) {
        prefs.edit().putString("voice_language", s.trim()).apply()
    }

    /**
     * Entries are stored as one string joined by a separator character. An unset key gives an
     * empty list, and the split entries go through normalizeCandidates.
     */
    fun loadCustomSymbols(language: Language): List<String> {
        val rawText = prefs.getString(customSymbolsKey(language), null)
        return normalizeCandidates(rawText?.split("\u001f").orEmpty())
    }

    /**
     * A null, empty or whitespace-only value falls back to the built-in base address.
     */
    fun getApiBaseUrl(): String {
        val v = prefs.getString("api_base_url", null)
        return if (v.isNullOrBlank()) "https://api.example" else v
    }

    companion object {

        /**
         * Changes to these keys do not trigger observeSettings. settingsFlow does not consult this
         * set.
         */
        val excludedKeys: Set<String> = setOf(
            "api_base_url", "privacy_accepted", "onboarding_completed", "auto_backup",
            "last_auto_backup_at", "sync_clipboard", "sync_phrases", "sync_lexicon", "offline_mode",
            "offline_ai_enabled", "app_theme", "phrase_presets_seeded"
        )

        /**
         * Gives each language its own key, built from its code.
         */
        fun customSymbolsKey(language: Language): String = "custom_symbols_${language.code}"

        /**
         * Keeps the first copy of each trimmed, non-empty entry in its original order. Example: ["
         * a", "", "a", "b "] becomes ["a", "b"].
         */
        fun normalizeCandidates(entries: List<String>): List<String> =
            entries.map { it.trim() }.filter { it.isNotEmpty() }.distinct()

        /**
         * Emits only Unit, so collectors must read the values they need themselves. The key is
         * null when Android reports a clear(), and null is not in excludedKeys, so a clear also
         * emits.
         */
        fun observeSettings(settings: SettingsStore): Flow<Unit> = callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                if (key !in excludedKeys) {
                    trySend(Unit)
                }
            }
            settings.prefs.registerOnSharedPreferenceChangeListener(listener)
            // Sent after registration so that collectors get one signal straight away, before any
            // change happens.
            trySend(Unit)
            // Unregisters when the collector cancels or the channel closes, which also ends the
            // strong reference to the listener.
            awaitClose {
                settings.prefs.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }
}
