/*
 * Draws the keyboard settings as groups of rows picked by an index, each row reading one field of
 * the current ImeSettingsSnapshot and reporting changes through a remembered handler. The two
 * factories at the end wrap SettingsPrefSetter or SettingsCallback with a kind number that says
 * which setting a change goes to; a few rows write viewModel.settings directly instead. Some rows
 * appear only while another setting allows them, such as the volume slider under key sound or the
 * fuzzy rule list under a nonzero mask. The icons at the end are vector paths built lazily on
 * first use.
 */
package app.ui3

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import app.compose.BackupSpacing
import app.compose.choiceRow
import app.compose.radioItem
import app.compose.settingItem
import app.compose.sliderSetting
import app.compose.switchSetting
import app.compose.titledChoiceGroup
import app.compose.toggleSetting
import app.compose.ui.previewText
import app.icons.SettingsIcons
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.LongPressSpeed
import app.ime.MongolianEncodingMode
import app.ime.SpaceSelectMode
import app.ime.TibetanDialect
import app.ime.VoicePunctStyle
import app.keyboard.util.AppUtils

/**
 * Rows of the keyboard settings pages, in groups; [index] selects the group that is drawn. Values
 * 0 to 11 pick a named group. Every other value, negatives included, falls to the default branch
 * and draws the voice punctuation group. Each row reads its value from [settingsState] and writes
 * a change through a SettingsPrefSetter or SettingsCallback kept for [viewModel].
 */
@Composable
fun SettingsPageContent(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>, index: Int) {
    // Every branch reads settingsState.value during composition, so a new snapshot redraws the
    // chosen group with the new values.
    when (index) {
        0 -> {
            // Each switch in this group carries a previewText sample; the flag only picks which
            // fixed sample is shown, and the handler kinds run 5 to 10 in row order.
            switchSetting(
                title = stringResource(2131427990),
                checked = settingsState.value.autoNumbering,
                icon = formatListNumberedIcon,
                onChange = prefSetter(viewModel, 5),
            ) {
                // On, the sample continues with "2. " after the return mark; off, it stops at the
                // mark.
                previewText(if (settingsState.value.autoNumbering) "1. ✓  ⏎  2. " else "1. ✓  ⏎")
            }
            switchSetting(
                title = stringResource(2131428047),
                checked = settingsState.value.pairComplete,
                icon = dataArrayIcon,
                onChange = prefSetter(viewModel, 6),
            ) {
                // When the flag is on, the unpaired text is shown before the paired one.
                previewText(
                    if (settingsState.value.pairComplete) "（）「」【】" else "（「【",
                    original = if (settingsState.value.pairComplete) "（「【" else null,
                )
            }
            // This row writes symbolAutoconvert (setter 7), so it shows that flag too.
            switchSetting(
                title = stringResource(2131428060),
                checked = settingsState.value.symbolAutoconvert,
                icon = SettingsIcons.numbers,
                onChange = prefSetter(viewModel, 7),
            ) {
                // On shows the converted "12:00" with the full-width "12：00" as its original; off
                // shows only the full-width form and passes no original.
                previewText(
                    if (settingsState.value.symbolAutoconvert) "12:00" else "12：00",
                    original = if (settingsState.value.symbolAutoconvert) "12：00" else null,
                )
            }
            // On shows the list joined by the enumeration comma, off the same list joined by
            // slashes.
            switchSetting(
                title = stringResource(2131428091),
                checked = settingsState.value.zhSlashComma,
                icon = moreHorizIcon,
                onChange = prefSetter(viewModel, 8),
            ) {
                previewText(if (settingsState.value.zhSlashComma) "苹果、梨、桃" else "苹果/梨/桃")
            }
            switchSetting(
                title = stringResource(2131428089),
                checked = settingsState.value.zhMixedEnglish,
                icon = SettingsIcons.translate,
                onChange = prefSetter(viewModel, 9),
            ) {
                // The preview strings are fixed samples, and the snapshot flag only picks between
                // them.
                previewText(if (settingsState.value.zhMixedEnglish) "ok → OK" else "ok → 哦")
            }
            // On adds emoji after the sample word; off shows the word alone.
            switchSetting(
                title = stringResource(2131428006),
                checked = settingsState.value.emojiSuggest,
                icon = addReactionIcon,
                onChange = prefSetter(viewModel, 10),
            ) {
                previewText(if (settingsState.value.emojiSuggest) "哈哈 😂🤣" else "哈哈")
            }
        }
        // Group 1 holds a single switch with a subtitle, written through setter kind 11.
        1 -> {
            toggleSetting(
                title = stringResource(2131428040),
                checked = settingsState.value.offlineMode,
                icon = SettingsIcons.offline,
                subtitle = stringResource(2131428041),
                onChange = prefSetter(viewModel, 11),
            )
        }
        // The two clipboard switches are independent: the chip switch stays visible and editable
        // while the clipboard switch is off.
        2 -> {
            toggleSetting(
                title = stringResource(2131428000),
                checked = settingsState.value.clipboardEnabled,
                icon = SettingsIcons.clipboard,
                onChange = prefSetter(viewModel, 14),
            )
            toggleSetting(
                title = stringResource(2131428001),
                checked = settingsState.value.clipboardChip,
                icon = contentPasteGoIcon,
                onChange = prefSetter(viewModel, 15),
            )
        }
        3 -> {
            toggleSetting(
                title = stringResource(2131428057),
                checked = settingsState.value.keySound,
                icon = volumeUpIcon,
                onChange = prefSetter(viewModel, 18),
            )
            // The volume slider shows only while the key sound is on.
            if (settingsState.value.keySound) {
                // The label is the stored number with a percent sign, so 40 reads "40%"; the range
                // passed is 10 to 100 with steps set to 0.
                sliderSetting(
                    title = stringResource(2131428058),
                    value = settingsState.value.keySoundVolume,
                    range = 10..100,
                    valueLabel = settingsState.value.keySoundVolume.toString() + "%",
                    steps = 0,
                    onChange = prefSetter(viewModel, 19),
                )
            }
        }
        // The three speeds are listed fast, normal, slow, and the stored longPressSpeed selects
        // among them.
        4 -> {
            titledChoiceGroup(
                title = stringResource(2131428031),
                items = listOf(
                    LongPressSpeed.FAST to stringResource(2131428028),
                    LongPressSpeed.NORMAL to stringResource(2131428029),
                    LongPressSpeed.SLOW to stringResource(2131428030),
                ),
                selected = settingsState.value.longPressSpeed,
                onChange = prefSetter(viewModel, 20),
            )
        }
        // Groups 5 to 9 and 11 are drawn by the private builders below; group 10 is a single
        // switch written inline.
        5 -> buildTextSection(viewModel, settingsState)
        6 -> buildDisplaySection(viewModel, settingsState)
        7 -> buildFeatureSection(viewModel, settingsState)
        8 -> buildAssistSection(viewModel, settingsState)
        9 -> buildColorSection(viewModel, settingsState)
        // This row uses SettingsCallback kind 19, a separate numbering from the SettingsPrefSetter
        // kind 19 of the volume slider.
        10 -> {
            toggleSetting(
                title = stringResource(2131428027),
                checked = settingsState.value.learningEnabled,
                icon = SettingsIcons.school,
                onChange = callback(viewModel, 19),
            )
        }
        11 -> buildLanguageSection(viewModel, settingsState)
        else -> {
            // Kept in a local because it is both a choice in the list and the condition for the
            // trim row.
            val noPunct = VoicePunctStyle.NONE
            // Choices are listed as kept as is, none, then native, and the stored voicePunctStyle
            // selects among them through callback kind 23.
            titledChoiceGroup(
                title = stringResource(2131428078),
                items = listOf(
                    VoicePunctStyle.AS_IS to stringResource(2131428260),
                    noPunct to stringResource(2131428262),
                    VoicePunctStyle.NATIVE to stringResource(2131428261),
                ),
                selected = settingsState.value.voicePunctStyle,
                onChange = callback(viewModel, 23),
            )
            // Trimming trailing punctuation only matters while punctuation is kept.
            if (settingsState.value.voicePunctStyle != noPunct) {
                // Shown only while voicePunctStyle is not NONE; its stored value is left as it is
                // while the row is hidden.
                toggleSetting(
                    title = stringResource(2131428080),
                    checked = settingsState.value.voiceTrimTrailingPunct,
                    icon = notesIcon,
                    onChange = callback(viewModel, 24),
                )
            }
            // Drawn whatever the punctuation style is, like the polish row below.
            toggleSetting(
                title = stringResource(2131428074),
                checked = settingsState.value.voiceArabicDigits,
                icon = SettingsIcons.numbers,
                onChange = callback(viewModel, 25),
            )
            // The only row of this group with a subtitle; it writes through callback kind 26.
            toggleSetting(
                title = stringResource(2131428076),
                checked = settingsState.value.voiceAiPolish,
                icon = autoAwesomeIcon,
                subtitle = stringResource(2131428077),
                onChange = callback(viewModel, 26),
            )
        }
    }
}

/**
 * Draws the BO and UG toggles only when those languages are in Language.all. It then always draws
 * the Mongolian encoding choice and the key hint toggle.
 */
@Composable
private fun buildTextSection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // The list is read once and reused for both the BO and UG checks, so both rows see the same
    // list within one pass.
    val visibleLanguages = Language.all
    // Each script's row needs its language in Language.all; with BO present and UG absent only the
    // boAutoTsheg toggle is drawn.
    if (visibleLanguages.contains(Language.BO)) {
        toggleSetting(
            title = stringResource(2131427992),
            checked = settingsState.value.boAutoTsheg,
            onChange = prefSetter(viewModel, 21),
        )
    }
    // Written through setter kind 22, next to the BO row's kind 21.
    if (visibleLanguages.contains(Language.UG)) {
        toggleSetting(
            title = stringResource(2131428070),
            checked = settingsState.value.ugAutoHamza,
            onChange = prefSetter(viewModel, 22),
        )
    }
    // The list order is the display order of the four choices.
    titledChoiceGroup(
        title = stringResource(2131428008),
        items = listOf(
            MongolianEncodingMode.UNICODE to stringResource(2131428012),
            MongolianEncodingMode.GB2010 to stringResource(2131428010),
            MongolianEncodingMode.ANDROID to stringResource(2131428009),
            MongolianEncodingMode.MENKSOFT to stringResource(2131428011),
        ),
        selected = settingsState.value.mongolianEncodingMode,
        onChange = prefSetter(viewModel, 23),
    )
    // Drawn whatever Language.all holds, like the encoding choice above it.
    toggleSetting(
        title = stringResource(2131428033),
        checked = settingsState.value.mvfKeyHints,
        onChange = prefSetter(viewModel, 24),
    )
}

/**
 * Draws the fuzzy toggle, then the rule list only while the fuzzy mask is nonzero, then three
 * Chinese output toggles.
 */
@Composable
private fun buildDisplaySection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // The toggle shows as on whenever any bit of the mask is set. For example, 0 gives off and 5
    // gives on.
    toggleSetting(
        title = stringResource(2131428083),
        checked = settingsState.value.zhFuzzyMask != 0,
        subtitle = stringResource(2131428084),
        onChange = prefSetter(viewModel, 25),
    )
    // The rule list and the toggle read the same mask, so turning the mask to 0 hides the list at
    // once.
    if (settingsState.value.zhFuzzyMask != 0) {
        // The whole mask goes to PinyinRuleList, not just the on/off result used by the toggle
        // above.
        FuzzyPinyinSettings.PinyinRuleList(settingsState.value.zhFuzzyMask, prefSetter(viewModel, 26))
    }
    // The three Chinese output toggles below are always drawn, whatever the fuzzy mask is.
    toggleSetting(
        title = stringResource(2131428090),
        checked = settingsState.value.zhPunctuationChinese,
        onChange = prefSetter(viewModel, 27),
    )
    // Written through setter kind 28, the last prefSetter kind of this section.
    toggleSetting(
        title = stringResource(2131428081),
        checked = settingsState.value.zhFullwidthAscii,
        onChange = prefSetter(viewModel, 28),
    )
    // The only row of the section that writes its setting directly rather than through
    // SettingsPrefSetter.
    val onTraditionalChange = remember(viewModel) { { enabled: Boolean -> viewModel.settings.zhTraditionalOutput = enabled } }
    // The remembered lambda is keyed on the engine, so the same instance is passed on every
    // recomposition while the engine stays the same.
    toggleSetting(
        title = stringResource(2131428092),
        checked = settingsState.value.zhTraditionalOutput,
        onChange = onTraditionalChange,
    )
}

/** Draws five switch rows, each titled by its resource id and with its icon. */
@Composable
private fun buildFeatureSection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // The five rows take positional arguments: title resource, icon, checked value, optional note
    // resource and handler; the callback kinds run 7 to 11 in row order.
    AppUtils.SettingsSwitchItem(2131428048, autoStoriesIcon, settingsState.value.phraseInComplete, null, callback(viewModel, 7))
    AppUtils.SettingsSwitchItem(2131428032, hubIcon, settingsState.value.morphRecall, null, callback(viewModel, 8))
    // When BO is not in Language.all, the abbreviation row gets no note.
    val shortTextNote = if (!Language.all.contains(Language.BO)) null else 2131427988
    // Only this row can carry a note, and only when BO is in Language.all.
    AppUtils.SettingsSwitchItem(2131427987, SettingsIcons.shortText, settingsState.value.abbrevInput, shortTextNote, callback(viewModel, 9))
    // Shares the numbers icon with rows of groups 0 and 9.
    AppUtils.SettingsSwitchItem(2131428037, SettingsIcons.numbers, settingsState.value.numAssoc, null, callback(viewModel, 10))
    AppUtils.SettingsSwitchItem(2131428049, formatQuoteIcon, settingsState.value.phraseAssoc, null, callback(viewModel, 11))
}

/**
 * Draws the prediction toggles, each with an icon. It then draws a plain item and the space key
 * choice row.
 */
@Composable
private fun buildAssistSection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // Three independent triggers for predictions, after a commit, a backspace or a cursor move, on
    // callback kinds 12, 13 and 14.
    toggleSetting(
        title = stringResource(2131428051),
        checked = settingsState.value.predictAfterCommit,
        icon = lightbulbIcon,
        onChange = callback(viewModel, 12),
    )
    toggleSetting(
        title = stringResource(2131428050),
        checked = settingsState.value.predictAfterBackspace,
        icon = backspaceIcon,
        onChange = callback(viewModel, 13),
    )
    toggleSetting(
        title = stringResource(2131428052),
        checked = settingsState.value.predictAfterCursorMove,
        icon = myLocationIcon,
        onChange = callback(viewModel, 14),
    )
    // Given no onClick here; it stands above the choice row that follows.
    settingItem(title = stringResource(2131428059), icon = SettingsIcons.listItem)
    // Choices are listed auto, on, off; the row is padded on both sides and below with
    // BackupSpacing values and writes through callback kind 15.
    choiceRow(
        items = listOf(
            SpaceSelectMode.AUTO to stringResource(2131428102),
            SpaceSelectMode.ON to stringResource(2131428104),
            SpaceSelectMode.OFF to stringResource(2131428103),
        ),
        selected = settingsState.value.spaceSelectMode,
        modifier = Modifier.padding(
            start = BackupSpacing.sidePadding,
            end = BackupSpacing.sidePadding,
            bottom = BackupSpacing.bottomPadding,
        ),
        onChange = callback(viewModel, 15),
    )
}

/** Draws the correction rows, then the correction mark toggle with its icon. */
@Composable
private fun buildColorSection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // Both rows pass no note; they write through callback kinds 16 and 17.
    AppUtils.SettingsSwitchItem(2131428069, SettingsIcons.spellcheck, settingsState.value.typoCorrection, null, callback(viewModel, 16))
    AppUtils.SettingsSwitchItem(2131428067, SettingsIcons.abc, settingsState.value.translitFuzzy, null, callback(viewModel, 17))
    // A regular toggle rather than SettingsSwitchItem, written through callback kind 18.
    toggleSetting(
        title = stringResource(2131428002),
        checked = settingsState.value.correctionMark,
        icon = formatColorTextIcon,
        onChange = callback(viewModel, 18),
    )
}

/**
 * Draws a "none" row and one row per language for the voice language, then the dialect choice
 * when BO is involved.
 */
@Composable
private fun buildLanguageSection(viewModel: LanguageEngine, settingsState: State<ImeSettingsSnapshot>) {
    // Choosing none saves an empty code, and the none row shows as selected whenever voiceLanguage
    // is empty.
    val onNoneSelect = remember(viewModel) { { viewModel.settings.saveVoiceLanguage("") } }
    radioItem(
        title = stringResource(2131428075),
        selected = settingsState.value.voiceLanguage.isEmpty(),
        onClick = onNoneSelect,
    )
    // One radio row per language in Language.all order; a row is selected when voiceLanguage
    // equals its code.
    for (language in Language.all) {
        // Keyed on the language as well, so if Language.all changes order a row never keeps
        // another language's handler.
        val onSelect = remember(viewModel, language) { { viewModel.settings.saveVoiceLanguage(language.code) } }
        radioItem(
            title = stringResource(language.labelRes()),
            selected = settingsState.value.voiceLanguage == language.code,
            onClick = onSelect,
        )
    }
    val tibetan = Language.BO
    // Either condition is enough: a BO keyboard, or a voice language of BO while typing in another
    // language, both show the dialect choice.
    if (settingsState.value.currentLanguage == tibetan || settingsState.value.voiceLanguage == tibetan.code) {
        // Dialects are listed WZ, AD, KB, and the stored tibetanDialect selects among them through
        // callback kind 22.
        titledChoiceGroup(
            title = stringResource(2131428066),
            items = listOf(
                TibetanDialect.WZ to stringResource(2131428152),
                TibetanDialect.AD to stringResource(2131428150),
                TibetanDialect.KB to stringResource(2131428151),
            ),
            selected = settingsState.value.tibetanDialect,
            onChange = callback(viewModel, 22),
        )
    }
}

/** The SettingsPrefSetter of [kind] for [viewModel], kept while the engine stays the same. */
@Composable
private fun <T> prefSetter(viewModel: LanguageEngine, kind: Int): (T) -> Unit =
    remember<(T) -> Unit>(viewModel) {
        // kind is not a remember key, so each call site passes a constant kind and the setter made
        // on first composition stays until the engine changes; the lambda adapts it to the generic
        // (T) -> Unit the rows expect.
        val setter = SettingsPrefSetter(viewModel, kind)
        val onChange: (T) -> Unit = { value -> setter(value) }
        onChange
    }

/** The SettingsCallback of [kind] for [viewModel], kept while the engine stays the same. */
@Composable
private fun <T> callback(viewModel: LanguageEngine, kind: Int): (T) -> Unit =
    remember<(T) -> Unit>(viewModel) {
        // Same shape as prefSetter, with SettingsCallback in place of SettingsPrefSetter.
        val setter = SettingsCallback(viewModel, kind)
        val onChange: (T) -> Unit = { value -> setter(value) }
        onChange
    }

/**
 * Built on first read and then cached by lazy; materialIcon gives a 24 by 24 viewport, and every
 * coordinate below is in those units.
 */
private val autoStoriesIcon: ImageVector by lazy {
    materialIcon("Outlined.AutoStories", autoMirror = false) {
        materialPath {
            moveTo(22.47f, 5.2f)
            // curveTo takes two control points and an end point, all absolute; the Relative
            // variants measure each from the current point.
            curveTo(22.0f, 4.96f, 21.51f, 4.76f, 21.0f, 4.59f)
            verticalLineToRelative(12.03f)
            curveTo(19.86f, 16.21f, 18.69f, 16.0f, 17.5f, 16.0f)
            curveToRelative(-1.9f, 0.0f, -3.78f, 0.54f, -5.5f, 1.58f)
            verticalLineTo(5.48f)
            curveTo(10.38f, 4.55f, 8.51f, 4.0f, 6.5f, 4.0f)
            curveTo(4.71f, 4.0f, 3.02f, 4.44f, 1.53f, 5.2f)
            curveTo(1.2f, 5.36f, 1.0f, 5.71f, 1.0f, 6.08f)
            verticalLineToRelative(12.08f)
            curveToRelative(0.0f, 0.58f, 0.47f, 0.99f, 1.0f, 0.99f)
            curveToRelative(0.16f, 0.0f, 0.32f, -0.04f, 0.48f, -0.12f)
            curveTo(3.69f, 18.4f, 5.05f, 18.0f, 6.5f, 18.0f)
            curveToRelative(2.07f, 0.0f, 3.98f, 0.82f, 5.5f, 2.0f)
            curveToRelative(1.52f, -1.18f, 3.43f, -2.0f, 5.5f, -2.0f)
            curveToRelative(1.45f, 0.0f, 2.81f, 0.4f, 4.02f, 1.04f)
            curveToRelative(0.16f, 0.08f, 0.32f, 0.12f, 0.48f, 0.12f)
            curveToRelative(0.52f, 0.0f, 1.0f, -0.41f, 1.0f, -0.99f)
            verticalLineTo(6.08f)
            curveTo(23.0f, 5.71f, 22.8f, 5.36f, 22.47f, 5.2f)
            close()
            moveTo(10.0f, 16.62f)
            curveTo(8.86f, 16.21f, 7.69f, 16.0f, 6.5f, 16.0f)
            curveToRelative(-1.19f, 0.0f, -2.36f, 0.21f, -3.5f, 0.62f)
            verticalLineTo(6.71f)
            curveTo(4.11f, 6.24f, 5.28f, 6.0f, 6.5f, 6.0f)
            curveTo(7.7f, 6.0f, 8.89f, 6.25f, 10.0f, 6.72f)
            verticalLineTo(16.62f)
            close()
            // A further moveTo starts a separate subpath within the same path, filled together
            // with the ones before it.
            moveTo(19.0f, 0.5f)
            lineToRelative(-5.0f, 5.0f)
            verticalLineTo(15.0f)
            lineToRelative(5.0f, -4.5f)
            verticalLineTo(0.5f)
            close()
        }
    }
}

/**
 * Built lazily like the other icons; its drawing is one path made of several closed subpaths.
 */
private val hubIcon: ImageVector by lazy {
    materialIcon("Outlined.Hub", autoMirror = false) {
        materialPath {
            moveTo(21.0f, 6.5f)
            curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
            curveToRelative(0.0f, 0.07f, 0.0f, 0.14f, 0.01f, 0.21f)
            lineToRelative(-2.03f, 0.68f)
            curveToRelative(-0.64f, -1.21f, -1.82f, -2.09f, -3.22f, -2.32f)
            verticalLineTo(5.91f)
            curveTo(14.04f, 5.57f, 15.0f, 4.4f, 15.0f, 3.0f)
            curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
            // The reflective curve mirrors the previous curve's second control point for its first
            // one, so only two points are given.
            reflectiveCurveTo(9.0f, 1.34f, 9.0f, 3.0f)
            curveToRelative(0.0f, 1.4f, 0.96f, 2.57f, 2.25f, 2.91f)
            verticalLineToRelative(2.16f)
            curveToRelative(-1.4f, 0.23f, -2.58f, 1.11f, -3.22f, 2.32f)
            lineTo(5.99f, 9.71f)
            curveTo(6.0f, 9.64f, 6.0f, 9.57f, 6.0f, 9.5f)
            curveToRelative(0.0f, -1.66f, -1.34f, -3.0f, -3.0f, -3.0f)
            reflectiveCurveToRelative(-3.0f, 1.34f, -3.0f, 3.0f)
            reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
            curveToRelative(1.06f, 0.0f, 1.98f, -0.55f, 2.52f, -1.37f)
            lineToRelative(2.03f, 0.68f)
            curveToRelative(-0.2f, 1.29f, 0.17f, 2.66f, 1.09f, 3.69f)
            lineToRelative(-1.41f, 1.77f)
            curveTo(6.85f, 17.09f, 6.44f, 17.0f, 6.0f, 17.0f)
            curveToRelative(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
            reflectiveCurveToRelative(1.34f, 3.0f, 3.0f, 3.0f)
            reflectiveCurveToRelative(3.0f, -1.34f, 3.0f, -3.0f)
            curveToRelative(0.0f, -0.68f, -0.22f, -1.3f, -0.6f, -1.8f)
            lineToRelative(1.41f, -1.77f)
            curveToRelative(1.36f, 0.76f, 3.02f, 0.75f, 4.37f, 0.0f)
            lineToRelative(1.41f, 1.77f)
            curveTo(15.22f, 18.7f, 15.0f, 19.32f, 15.0f, 20.0f)
            curveToRelative(0.0f, 1.66f, 1.34f, 3.0f, 3.0f, 3.0f)
            reflectiveCurveToRelative(3.0f, -1.34f, 3.0f, -3.0f)
            reflectiveCurveToRelative(-1.34f, -3.0f, -3.0f, -3.0f)
            curveToRelative(-0.44f, 0.0f, -0.85f, 0.09f, -1.23f, 0.26f)
            lineToRelative(-1.41f, -1.77f)
            curveToRelative(0.93f, -1.04f, 1.29f, -2.4f, 1.09f, -3.69f)
            lineToRelative(2.03f, -0.68f)
            curveToRelative(0.53f, 0.82f, 1.46f, 1.37f, 2.52f, 1.37f)
            curveToRelative(1.66f, 0.0f, 3.0f, -1.34f, 3.0f, -3.0f)
            reflectiveCurveTo(22.66f, 6.5f, 21.0f, 6.5f)
            close()
            moveTo(3.0f, 10.5f)
            curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
            curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
            curveTo(4.0f, 10.05f, 3.55f, 10.5f, 3.0f, 10.5f)
            close()
            moveTo(6.0f, 21.0f)
            curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
            curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
            curveTo(7.0f, 20.55f, 6.55f, 21.0f, 6.0f, 21.0f)
            close()
            moveTo(11.0f, 3.0f)
            curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
            curveToRelative(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
            reflectiveCurveTo(11.0f, 3.55f, 11.0f, 3.0f)
            close()
            moveTo(12.0f, 15.0f)
            curveToRelative(-1.38f, 0.0f, -2.5f, -1.12f, -2.5f, -2.5f)
            curveToRelative(0.0f, -1.38f, 1.12f, -2.5f, 2.5f, -2.5f)
            reflectiveCurveToRelative(2.5f, 1.12f, 2.5f, 2.5f)
            curveTo(14.5f, 13.88f, 13.38f, 15.0f, 12.0f, 15.0f)
            close()
            moveTo(18.0f, 19.0f)
            curveToRelative(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f)
            curveToRelative(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
            reflectiveCurveToRelative(-1.0f, -0.45f, -1.0f, -1.0f)
            curveTo(17.0f, 19.45f, 17.45f, 19.0f, 18.0f, 19.0f)
            close()
            moveTo(21.0f, 10.5f)
            curveToRelative(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
            curveToRelative(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            reflectiveCurveToRelative(1.0f, 0.45f, 1.0f, 1.0f)
            curveTo(22.0f, 10.05f, 21.55f, 10.5f, 21.0f, 10.5f)
            close()
        }
    }
}

/**
 * Built on first read and cached; the subpaths use absolute lineTo and relative horizontal and
 * vertical moves.
 */
private val formatQuoteIcon: ImageVector by lazy {
    materialIcon("Outlined.FormatQuote", autoMirror = false) {
        materialPath {
            moveTo(18.62f, 18.0f)
            horizontalLineToRelative(-5.24f)
            lineToRelative(2.0f, -4.0f)
            lineTo(13.0f, 14.0f)
            lineTo(13.0f, 6.0f)
            horizontalLineToRelative(8.0f)
            verticalLineToRelative(7.24f)
            lineTo(18.62f, 18.0f)
            close()
            moveTo(16.62f, 16.0f)
            horizontalLineToRelative(0.76f)
            lineTo(19.0f, 12.76f)
            lineTo(19.0f, 8.0f)
            horizontalLineToRelative(-4.0f)
            verticalLineToRelative(4.0f)
            horizontalLineToRelative(3.62f)
            lineToRelative(-2.0f, 4.0f)
            close()
            moveTo(8.62f, 18.0f)
            lineTo(3.38f, 18.0f)
            lineToRelative(2.0f, -4.0f)
            lineTo(3.0f, 14.0f)
            lineTo(3.0f, 6.0f)
            horizontalLineToRelative(8.0f)
            verticalLineToRelative(7.24f)
            lineTo(8.62f, 18.0f)
            close()
            moveTo(6.62f, 16.0f)
            horizontalLineToRelative(0.76f)
            lineTo(9.0f, 12.76f)
            lineTo(9.0f, 8.0f)
            lineTo(5.0f, 8.0f)
            verticalLineToRelative(4.0f)
            horizontalLineToRelative(3.62f)
            lineToRelative(-2.0f, 4.0f)
            close()
        }
    }
}

/**
 * Built lazily like the other icons, in the same 24 by 24 units.
 */
private val lightbulbIcon: ImageVector by lazy {
    materialIcon("Outlined.Lightbulb", autoMirror = false) {
        materialPath {
            moveTo(9.0f, 21.0f)
            curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
            horizontalLineToRelative(4.0f)
            curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
            verticalLineToRelative(-1.0f)
            lineTo(9.0f, 20.0f)
            verticalLineToRelative(1.0f)
            close()
            moveTo(12.0f, 2.0f)
            curveTo(8.14f, 2.0f, 5.0f, 5.14f, 5.0f, 9.0f)
            curveToRelative(0.0f, 2.38f, 1.19f, 4.47f, 3.0f, 5.74f)
            lineTo(8.0f, 17.0f)
            curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
            horizontalLineToRelative(6.0f)
            curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
            verticalLineToRelative(-2.26f)
            curveToRelative(1.81f, -1.27f, 3.0f, -3.36f, 3.0f, -5.74f)
            curveToRelative(0.0f, -3.86f, -3.14f, -7.0f, -7.0f, -7.0f)
            close()
            moveTo(14.85f, 13.1f)
            lineToRelative(-0.85f, 0.6f)
            lineTo(14.0f, 16.0f)
            horizontalLineToRelative(-4.0f)
            verticalLineToRelative(-2.3f)
            lineToRelative(-0.85f, -0.6f)
            curveTo(7.8f, 12.16f, 7.0f, 10.63f, 7.0f, 9.0f)
            curveToRelative(0.0f, -2.76f, 2.24f, -5.0f, 5.0f, -5.0f)
            reflectiveCurveToRelative(5.0f, 2.24f, 5.0f, 5.0f)
            curveToRelative(0.0f, 1.63f, -0.8f, 3.16f, -2.15f, 4.1f)
            close()
        }
    }
}

/**
 * autoMirror is true, so this icon is flipped horizontally in right-to-left layouts.
 */
private val backspaceIcon: ImageVector by lazy {
    materialIcon("AutoMirrored.Outlined.Backspace", autoMirror = true) {
        materialPath {
            moveTo(22.0f, 3.0f)
            lineTo(7.0f, 3.0f)
            curveToRelative(-0.69f, 0.0f, -1.23f, 0.35f, -1.59f, 0.88f)
            lineTo(0.0f, 12.0f)
            lineToRelative(5.41f, 8.11f)
            curveToRelative(0.36f, 0.53f, 0.9f, 0.89f, 1.59f, 0.89f)
            horizontalLineToRelative(15.0f)
            curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            lineTo(24.0f, 5.0f)
            curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            close()
            moveTo(22.0f, 19.0f)
            lineTo(7.07f, 19.0f)
            lineTo(2.4f, 12.0f)
            lineToRelative(4.66f, -7.0f)
            lineTo(22.0f, 5.0f)
            verticalLineToRelative(14.0f)
            close()
            moveTo(10.41f, 17.0f)
            lineTo(14.0f, 13.41f)
            lineTo(17.59f, 17.0f)
            lineTo(19.0f, 15.59f)
            lineTo(15.41f, 12.0f)
            lineTo(19.0f, 8.41f)
            lineTo(17.59f, 7.0f)
            lineTo(14.0f, 10.59f)
            lineTo(10.41f, 7.0f)
            lineTo(9.0f, 8.41f)
            lineTo(12.59f, 12.0f)
            lineTo(9.0f, 15.59f)
            close()
        }
    }
}

/**
 * Built on first read and then cached, with one path of closed subpaths.
 */
private val myLocationIcon: ImageVector by lazy {
    materialIcon("Outlined.MyLocation", autoMirror = false) {
        materialPath {
            moveTo(12.0f, 8.0f)
            curveToRelative(-2.21f, 0.0f, -4.0f, 1.79f, -4.0f, 4.0f)
            reflectiveCurveToRelative(1.79f, 4.0f, 4.0f, 4.0f)
            reflectiveCurveToRelative(4.0f, -1.79f, 4.0f, -4.0f)
            reflectiveCurveToRelative(-1.79f, -4.0f, -4.0f, -4.0f)
            close()
            moveTo(20.94f, 11.0f)
            curveToRelative(-0.46f, -4.17f, -3.77f, -7.48f, -7.94f, -7.94f)
            lineTo(13.0f, 1.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(2.06f)
            curveTo(6.83f, 3.52f, 3.52f, 6.83f, 3.06f, 11.0f)
            lineTo(1.0f, 11.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(2.06f)
            curveToRelative(0.46f, 4.17f, 3.77f, 7.48f, 7.94f, 7.94f)
            lineTo(11.0f, 23.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(-2.06f)
            curveToRelative(4.17f, -0.46f, 7.48f, -3.77f, 7.94f, -7.94f)
            lineTo(23.0f, 13.0f)
            verticalLineToRelative(-2.0f)
            horizontalLineToRelative(-2.06f)
            close()
            moveTo(12.0f, 19.0f)
            curveToRelative(-3.87f, 0.0f, -7.0f, -3.13f, -7.0f, -7.0f)
            reflectiveCurveToRelative(3.13f, -7.0f, 7.0f, -7.0f)
            reflectiveCurveToRelative(7.0f, 3.13f, 7.0f, 7.0f)
            reflectiveCurveToRelative(-3.13f, 7.0f, -7.0f, 7.0f)
            close()
        }
    }
}

/**
 * Built lazily like the other icons in this file.
 */
private val formatColorTextIcon: ImageVector by lazy {
    materialIcon("Outlined.FormatColorText", autoMirror = false) {
        materialPath {
            moveTo(2.0f, 20.0f)
            horizontalLineToRelative(20.0f)
            verticalLineToRelative(4.0f)
            horizontalLineTo(2.0f)
            verticalLineTo(20.0f)
            close()
            moveTo(5.49f, 17.0f)
            horizontalLineToRelative(2.42f)
            lineToRelative(1.27f, -3.58f)
            horizontalLineToRelative(5.65f)
            lineTo(16.09f, 17.0f)
            horizontalLineToRelative(2.42f)
            lineTo(13.25f, 3.0f)
            horizontalLineToRelative(-2.5f)
            lineTo(5.49f, 17.0f)
            close()
            moveTo(9.91f, 11.39f)
            lineToRelative(2.03f, -5.79f)
            horizontalLineToRelative(0.12f)
            lineToRelative(2.03f, 5.79f)
            horizontalLineTo(9.91f)
            close()
        }
    }
}

/**
 * Built lazily; the path consists only of straight segments.
 */
private val formatListNumberedIcon: ImageVector by lazy {
    materialIcon("Outlined.FormatListNumbered", autoMirror = false) {
        materialPath {
            moveTo(2.0f, 17.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(0.5f)
            lineTo(3.0f, 17.5f)
            verticalLineToRelative(1.0f)
            horizontalLineToRelative(1.0f)
            verticalLineToRelative(0.5f)
            lineTo(2.0f, 19.0f)
            verticalLineToRelative(1.0f)
            horizontalLineToRelative(3.0f)
            verticalLineToRelative(-4.0f)
            lineTo(2.0f, 16.0f)
            verticalLineToRelative(1.0f)
            close()
            moveTo(3.0f, 8.0f)
            horizontalLineToRelative(1.0f)
            lineTo(4.0f, 4.0f)
            lineTo(2.0f, 4.0f)
            verticalLineToRelative(1.0f)
            horizontalLineToRelative(1.0f)
            verticalLineToRelative(3.0f)
            close()
            moveTo(2.0f, 11.0f)
            horizontalLineToRelative(1.8f)
            lineTo(2.0f, 13.1f)
            verticalLineToRelative(0.9f)
            horizontalLineToRelative(3.0f)
            verticalLineToRelative(-1.0f)
            lineTo(3.2f, 13.0f)
            lineTo(5.0f, 10.9f)
            lineTo(5.0f, 10.0f)
            lineTo(2.0f, 10.0f)
            verticalLineToRelative(1.0f)
            close()
            moveTo(7.0f, 5.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(14.0f)
            lineTo(21.0f, 5.0f)
            lineTo(7.0f, 5.0f)
            close()
            moveTo(7.0f, 19.0f)
            horizontalLineToRelative(14.0f)
            verticalLineToRelative(-2.0f)
            lineTo(7.0f, 17.0f)
            verticalLineToRelative(2.0f)
            close()
            moveTo(7.0f, 13.0f)
            horizontalLineToRelative(14.0f)
            verticalLineToRelative(-2.0f)
            lineTo(7.0f, 11.0f)
            verticalLineToRelative(2.0f)
            close()
        }
    }
}

/**
 * Two materialPath blocks give two separate path nodes, each filled on its own.
 */
private val dataArrayIcon: ImageVector by lazy {
    materialIcon("Outlined.DataArray", autoMirror = false) {
        materialPath {
            moveTo(15.0f, 4.0f)
            lineToRelative(0.0f, 2.0f)
            lineToRelative(3.0f, 0.0f)
            lineToRelative(0.0f, 12.0f)
            lineToRelative(-3.0f, 0.0f)
            lineToRelative(0.0f, 2.0f)
            lineToRelative(5.0f, 0.0f)
            lineToRelative(0.0f, -16.0f)
            close()
        }
        // The second path starts from its own moveTo; it does not continue from where the first
        // path closed.
        materialPath {
            moveTo(4.0f, 20.0f)
            lineToRelative(5.0f, 0.0f)
            lineToRelative(0.0f, -2.0f)
            lineToRelative(-3.0f, 0.0f)
            lineToRelative(0.0f, -12.0f)
            lineToRelative(3.0f, 0.0f)
            lineToRelative(0.0f, -2.0f)
            lineToRelative(-5.0f, 0.0f)
            close()
        }
    }
}

/**
 * Built lazily; three closed subpaths of the same shape at different x offsets.
 */
private val moreHorizIcon: ImageVector by lazy {
    materialIcon("Outlined.MoreHoriz", autoMirror = false) {
        materialPath {
            moveTo(6.0f, 10.0f)
            curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
            reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
            reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
            close()
            moveTo(18.0f, 10.0f)
            curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
            reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
            reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
            close()
            moveTo(12.0f, 10.0f)
            curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            reflectiveCurveToRelative(0.9f, 2.0f, 2.0f, 2.0f)
            reflectiveCurveToRelative(2.0f, -0.9f, 2.0f, -2.0f)
            reflectiveCurveToRelative(-0.9f, -2.0f, -2.0f, -2.0f)
            close()
        }
    }
}

/**
 * Built on first read and then cached, like the other icons in this file.
 */
private val addReactionIcon: ImageVector by lazy {
    materialIcon("Outlined.AddReaction", autoMirror = false) {
        materialPath {
            moveTo(7.0f, 9.5f)
            curveTo(7.0f, 8.67f, 7.67f, 8.0f, 8.5f, 8.0f)
            reflectiveCurveTo(10.0f, 8.67f, 10.0f, 9.5f)
            curveToRelative(0.0f, 0.83f, -0.67f, 1.5f, -1.5f, 1.5f)
            reflectiveCurveTo(7.0f, 10.33f, 7.0f, 9.5f)
            close()
            moveTo(12.0f, 17.5f)
            curveToRelative(2.33f, 0.0f, 4.31f, -1.46f, 5.11f, -3.5f)
            horizontalLineTo(6.89f)
            curveTo(7.69f, 16.04f, 9.67f, 17.5f, 12.0f, 17.5f)
            close()
            moveTo(15.5f, 11.0f)
            curveToRelative(0.83f, 0.0f, 1.5f, -0.67f, 1.5f, -1.5f)
            curveTo(17.0f, 8.67f, 16.33f, 8.0f, 15.5f, 8.0f)
            reflectiveCurveTo(14.0f, 8.67f, 14.0f, 9.5f)
            curveTo(14.0f, 10.33f, 14.67f, 11.0f, 15.5f, 11.0f)
            close()
            moveTo(22.0f, 1.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(2.0f)
            verticalLineTo(5.0f)
            horizontalLineToRelative(2.0f)
            verticalLineTo(3.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineTo(1.0f)
            close()
            moveTo(20.0f, 12.0f)
            curveToRelative(0.0f, 4.42f, -3.58f, 8.0f, -8.0f, 8.0f)
            reflectiveCurveToRelative(-8.0f, -3.58f, -8.0f, -8.0f)
            curveToRelative(0.0f, -4.42f, 3.58f, -8.0f, 8.0f, -8.0f)
            curveToRelative(1.46f, 0.0f, 2.82f, 0.4f, 4.0f, 1.08f)
            verticalLineTo(2.84f)
            curveTo(14.77f, 2.3f, 13.42f, 2.0f, 11.99f, 2.0f)
            curveTo(6.47f, 2.0f, 2.0f, 6.48f, 2.0f, 12.0f)
            curveToRelative(0.0f, 5.52f, 4.47f, 10.0f, 9.99f, 10.0f)
            curveTo(17.52f, 22.0f, 22.0f, 17.52f, 22.0f, 12.0f)
            curveToRelative(0.0f, -1.05f, -0.17f, -2.05f, -0.47f, -3.0f)
            horizontalLineToRelative(-2.13f)
            curveTo(19.78f, 9.93f, 20.0f, 10.94f, 20.0f, 12.0f)
            close()
        }
    }
}

/**
 * Built lazily; its two materialPath blocks are filled as separate paths.
 */
private val contentPasteGoIcon: ImageVector by lazy {
    materialIcon("Outlined.ContentPasteGo", autoMirror = false) {
        materialPath {
            moveTo(5.0f, 5.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(3.0f)
            horizontalLineToRelative(10.0f)
            verticalLineTo(5.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(6.0f)
            horizontalLineToRelative(2.0f)
            verticalLineTo(5.0f)
            curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            horizontalLineToRelative(-4.18f)
            curveTo(14.4f, 1.84f, 13.3f, 1.0f, 12.0f, 1.0f)
            reflectiveCurveTo(9.6f, 1.84f, 9.18f, 3.0f)
            horizontalLineTo(5.0f)
            curveTo(3.9f, 3.0f, 3.0f, 3.9f, 3.0f, 5.0f)
            verticalLineToRelative(14.0f)
            curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            horizontalLineToRelative(5.0f)
            verticalLineToRelative(-2.0f)
            horizontalLineTo(5.0f)
            verticalLineTo(5.0f)
            close()
            moveTo(12.0f, 3.0f)
            curveToRelative(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f)
            reflectiveCurveToRelative(-0.45f, 1.0f, -1.0f, 1.0f)
            reflectiveCurveToRelative(-1.0f, -0.45f, -1.0f, -1.0f)
            reflectiveCurveTo(11.45f, 3.0f, 12.0f, 3.0f)
            close()
        }
        // This second path is built only from relative straight segments after its moveTo.
        materialPath {
            moveTo(18.01f, 13.0f)
            lineToRelative(-1.42f, 1.41f)
            lineToRelative(1.58f, 1.58f)
            lineToRelative(-6.17f, 0.0f)
            lineToRelative(0.0f, 2.0f)
            lineToRelative(6.17f, 0.0f)
            lineToRelative(-1.58f, 1.59f)
            lineToRelative(1.42f, 1.41f)
            lineToRelative(3.99f, -4.0f)
            close()
        }
    }
}

/**
 * autoMirror is true, so this icon is flipped horizontally in right-to-left layouts, like the
 * backspace icon.
 */
private val volumeUpIcon: ImageVector by lazy {
    materialIcon("AutoMirrored.Outlined.VolumeUp", autoMirror = true) {
        materialPath {
            moveTo(3.0f, 9.0f)
            verticalLineToRelative(6.0f)
            horizontalLineToRelative(4.0f)
            lineToRelative(5.0f, 5.0f)
            lineTo(12.0f, 4.0f)
            lineTo(7.0f, 9.0f)
            lineTo(3.0f, 9.0f)
            close()
            moveTo(10.0f, 8.83f)
            verticalLineToRelative(6.34f)
            lineTo(7.83f, 13.0f)
            lineTo(5.0f, 13.0f)
            verticalLineToRelative(-2.0f)
            horizontalLineToRelative(2.83f)
            lineTo(10.0f, 8.83f)
            close()
            moveTo(16.5f, 12.0f)
            curveToRelative(0.0f, -1.77f, -1.02f, -3.29f, -2.5f, -4.03f)
            verticalLineToRelative(8.05f)
            curveToRelative(1.48f, -0.73f, 2.5f, -2.25f, 2.5f, -4.02f)
            close()
            moveTo(14.0f, 3.23f)
            verticalLineToRelative(2.06f)
            curveToRelative(2.89f, 0.86f, 5.0f, 3.54f, 5.0f, 6.71f)
            reflectiveCurveToRelative(-2.11f, 5.85f, -5.0f, 6.71f)
            verticalLineToRelative(2.06f)
            curveToRelative(4.01f, -0.91f, 7.0f, -4.49f, 7.0f, -8.77f)
            curveToRelative(0.0f, -4.28f, -2.99f, -7.86f, -7.0f, -8.77f)
            close()
        }
    }
}

/**
 * Built lazily; three closed subpaths made of straight segments.
 */
private val notesIcon: ImageVector by lazy {
    materialIcon("Outlined.Notes", autoMirror = false) {
        materialPath {
            moveTo(21.0f, 11.01f)
            lineTo(3.0f, 11.0f)
            verticalLineToRelative(2.0f)
            horizontalLineToRelative(18.0f)
            close()
            moveTo(3.0f, 16.0f)
            horizontalLineToRelative(12.0f)
            verticalLineToRelative(2.0f)
            horizontalLineTo(3.0f)
            close()
            moveTo(21.0f, 6.0f)
            horizontalLineTo(3.0f)
            verticalLineToRelative(2.01f)
            lineTo(21.0f, 8.0f)
            close()
        }
    }
}

/**
 * Built lazily from three separate materialPath blocks, each filled on its own.
 */
private val autoAwesomeIcon: ImageVector by lazy {
    materialIcon("Outlined.AutoAwesome", autoMirror = false) {
        materialPath {
            moveTo(19.0f, 9.0f)
            lineToRelative(1.25f, -2.75f)
            lineToRelative(2.75f, -1.25f)
            lineToRelative(-2.75f, -1.25f)
            lineToRelative(-1.25f, -2.75f)
            lineToRelative(-1.25f, 2.75f)
            lineToRelative(-2.75f, 1.25f)
            lineToRelative(2.75f, 1.25f)
            close()
        }
        materialPath {
            moveTo(19.0f, 15.0f)
            lineToRelative(-1.25f, 2.75f)
            lineToRelative(-2.75f, 1.25f)
            lineToRelative(2.75f, 1.25f)
            lineToRelative(1.25f, 2.75f)
            lineToRelative(1.25f, -2.75f)
            lineToRelative(2.75f, -1.25f)
            lineToRelative(-2.75f, -1.25f)
            close()
        }
        // The third path holds an outer shape and an inner subpath in the same path, both closed.
        materialPath {
            moveTo(11.5f, 9.5f)
            lineTo(9.0f, 4.0f)
            lineTo(6.5f, 9.5f)
            lineTo(1.0f, 12.0f)
            lineToRelative(5.5f, 2.5f)
            lineTo(9.0f, 20.0f)
            lineToRelative(2.5f, -5.5f)
            lineTo(17.0f, 12.0f)
            lineTo(11.5f, 9.5f)
            close()
            moveTo(9.99f, 12.99f)
            lineTo(9.0f, 15.17f)
            lineToRelative(-0.99f, -2.18f)
            lineTo(5.83f, 12.0f)
            lineToRelative(2.18f, -0.99f)
            lineTo(9.0f, 8.83f)
            lineToRelative(0.99f, 2.18f)
            lineTo(12.17f, 12.0f)
            lineTo(9.99f, 12.99f)
            close()
        }
    }
}
