package app.ime

/**
 * 输入法全部设置的不可变快照。
 */
data class ImeSettingsSnapshot(
    val enabledLanguages: ArrayList<Language>,
    val currentLanguage: Language,
    val learningEnabled: Boolean,
    val boAutoTsheg: Boolean,
    val ugAutoHamza: Boolean,
    val mongolianEncodingMode: MongolianEncodingMode,
    val phraseInComplete: Boolean,
    val typoCorrection: Boolean,
    val morphRecall: Boolean,
    val abbrevInput: Boolean,
    val translitFuzzy: Boolean,
    val numAssoc: Boolean,
    val phraseAssoc: Boolean,
    val recallFlags: Int,
    val predictAfterCommit: Boolean,
    val predictAfterBackspace: Boolean,
    val predictAfterCursorMove: Boolean,
    val spaceSelectMode: SpaceSelectMode,
    val correctionMark: Boolean,
    val hapticStrength: HapticStrength,
    val keySound: Boolean,
    val keySoundVolume: Int,
    val longPressSpeed: LongPressSpeed,
    val theme: String,
    val appTheme: String,
    val skin: String,
    val uiLanguage: String,
    val keyboardRowBaseDp: Int,
    val numberRowEnabled: Boolean,
    val emojiKey: Boolean,
    val oneHandMode: OneHandMode,
    val mvfKeyHints: Boolean,
    val mvfLatinKeyboard: Boolean,
    val translitHint: Boolean,
    val zhLayoutMode: Int,
    val zhFuzzyMask: Int,
    val zhPunctuationChinese: Boolean,
    val zhTraditionalOutput: Boolean,
    val autoSpaceMixed: Boolean,
    val doubleSpacePeriod: Boolean,
    val enterSends: Boolean,
    val autoCapitalize: Boolean,
    val latinAutoCorrect: Boolean,
    val otpFill: Boolean,
    val contactsDict: Boolean,
    val voiceLanguage: String,
    val voiceTrimTrailingPunct: Boolean,
    val voicePunctStyle: VoicePunctStyle,
    val voiceArabicDigits: Boolean,
    val voiceAiPolish: Boolean,
    val tibetanDialect: TibetanDialect,
    val offlineAiEnabled: Boolean,
    val offlineAiLanguages: List<String>,
    val clipboardEnabled: Boolean,
    val clipboardChip: Boolean,
    val phraseRecentFirst: Boolean,
    val autoNumbering: Boolean,
    val pairComplete: Boolean,
    val symbolAutoconvert: Boolean,
    val zhSlashComma: Boolean,
    val zhFullwidthAscii: Boolean,
    val emojiSuggest: Boolean,
    val zhMixedEnglish: Boolean,
    val offlineMode: Boolean,
    val hotwordsEnabled: Boolean,
    val syncClipboard: Boolean,
    val syncPhrases: Boolean,
    val syncLexicon: Boolean,
    val candidateTextScale: CandidateTextScale,
    val toolbarItems: List<ToolbarItem>,
    val privacyAccepted: Boolean,
    val onboardingCompleted: Boolean,
    val showStatusCard: Boolean
) {
    /** The code of the keyboard's language. */
    val primaryCode: String get() = currentLanguage.code

    /**
     * The code of the next language switched on after the keyboard's (in [Language] order, the
     * first after the last), null when no other is on.
     */
    val secondaryCode: String?
        get() = (enabledLanguages.firstOrNull { it.ordinal > currentLanguage.ordinal } ?: enabledLanguages.firstOrNull())
            ?.takeIf { it != currentLanguage }?.code
}
