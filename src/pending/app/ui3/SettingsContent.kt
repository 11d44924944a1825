package app.ui3

import app.collections.persistent.PersistentStateUtils
import app.compose.ComposeNodes
import app.compose.Composer
import app.compose.EmptySlot
import app.compose.SettableState
import app.compose.SettingsComponents
import app.compose.SettingsSpacing
import app.compose.TaggedContent
import app.compose.layout.Arrangements
import app.compose.layout.ColumnMeasurePolicies
import app.compose.ui.ComposeUiKt
import app.compose.ui.node.UiNodeOps
import app.ezn.EznCrypto
import app.icons.SettingsIcons
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.OneHandMode
import ime.bar.KeyboardTheme
import app.ui4.AlignmentConstants
import app.ui4.EmptyModifier
import app.ui4.ModifierHelpers
import chars.Decoder2

/**
 * Renders one settings block chosen by index. Each block reads its current value from
 * languageState as an ImeSettingsSnapshot and writes changes through a callback remembered against
 * viewModel.
 */
class SettingsContent(
    val viewModel: LanguageEngine,
    val callback: KeyboardTheme,
    val languageState: SettableState,
    val index: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Argument order differs from the primary constructor, and index is fixed at 4, which falls to
     * the else branch and renders the toggle.
     */
    constructor(viewModel: LanguageEngine, languageState: SettableState, callback: KeyboardTheme) :
        this(viewModel, callback, languageState, 4)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // When the caller reports no changed inputs and the composer is skipping, nothing is
        // re-emitted and this group's previous output stays.
        if ((changed and 3) == 2 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        // Indexes 0 to 3 open a padded column first; any other index renders the toggle directly
        // with no column.
        when (index) {
            0 -> {
                startColumn(composer)
                // The preview height scales the base row height by 92/54, so a base of 54 gives
                // 92.0 and a base of 27 gives 46.0.
                val rowHeight = (languageState.value as ImeSettingsSnapshot).keyboardRowBaseDp * 92.0f / 54
                ComposeUiKt.keyboardPreview(callback, null, rowHeight, false, null, false, false, composer, 0, 122)
                // The column closes here, so in this block only the preview sits inside it and the
                // slider is emitted after it.
                composer.end(true)
                val title = EznCrypto.getStringResource(2131428021, composer)
                val rowBase = (languageState.value as ImeSettingsSnapshot).keyboardRowBaseDp
                val range = Decoder2(44, 62, 1)
                val formatArgs = arrayOf<Any?>((languageState.value as ImeSettingsSnapshot).keyboardRowBaseDp)
                val summary = EznCrypto.getStringResourceFormatted(2131428024, formatArgs, composer)
                val leadingLabel = EznCrypto.getStringResource(2131428023, composer)
                val trailingLabel = EznCrypto.getStringResource(2131428022, composer)
                val labels = Pair(leadingLabel, trailingLabel)
                // Each branch wraps its remembered callback in its own replace group with a
                // distinct key and callback index, so switching index never hands one block's
                // callback to another.
                composer.startReplaceGroup(982635064)
                val onValueChange = rememberCallback(composer, 0) as (Int) -> Unit
                composer.end(false)
                SettingsComponents.sliderSetting(title, rowBase, range, null, null, summary, 0, labels, onValueChange, composer, 0, 88)
            }
            1 -> {
                startColumn(composer)
                val options = listOf(
                    TaggedContent(
                        false,
                        EznCrypto.getStringResource(2131428038, composer),
                        PersistentStateUtils.composableLambda(159039691, ToolbarIconContent(callback, 0), composer),
                    ),
                    TaggedContent(
                        true,
                        EznCrypto.getStringResource(2131428039, composer),
                        PersistentStateUtils.composableLambda(1789005546, ToolbarIconContent(callback, 1), composer),
                    ),
                )
                val selected = (languageState.value as ImeSettingsSnapshot).learningEnabled
                composer.startReplaceGroup(-518028906)
                val onSelectedChange = rememberCallback(composer, 1) as (Boolean) -> Unit
                composer.end(false)
                SettingsComponents.choiceRows(options, selected, null, onSelectedChange, composer, 0, 4)
                // This closes the column opened by startColumn after the choice rows, so the rows
                // sit inside its padding.
                composer.end(true)
            }
            2 -> {
                startColumn(composer)
                val options = listOf(
                    TaggedContent(
                        false,
                        EznCrypto.getStringResource(2131428004, composer),
                        PersistentStateUtils.composableLambda(-544823284, ToolbarIconContent(callback, 2), composer),
                    ),
                    TaggedContent(
                        true,
                        EznCrypto.getStringResource(2131428005, composer),
                        PersistentStateUtils.composableLambda(1085142571, ToolbarIconContent(callback, 3), composer),
                    ),
                )
                val selected = (languageState.value as ImeSettingsSnapshot).numberRowEnabled
                composer.startReplaceGroup(-517991442)
                val onSelectedChange = rememberCallback(composer, 2) as (Boolean) -> Unit
                composer.end(false)
                SettingsComponents.choiceRows(options, selected, null, onSelectedChange, composer, 0, 4)
                composer.end(true)
            }
            3 -> {
                startColumn(composer)
                val options = listOf(
                    TaggedContent(
                        OneHandMode.OFF,
                        EznCrypto.getStringResource(2131428044, composer),
                        PersistentStateUtils.composableLambda(-1952549234, ToolbarIconContent(callback, 4), composer),
                    ),
                    TaggedContent(
                        OneHandMode.LEFT,
                        EznCrypto.getStringResource(2131428043, composer),
                        PersistentStateUtils.composableLambda(-322583379, ToolbarIconContent(callback, 5), composer),
                    ),
                    TaggedContent(
                        OneHandMode.RIGHT,
                        EznCrypto.getStringResource(2131428045, composer),
                        PersistentStateUtils.composableLambda(1307382476, ToolbarIconContent(callback, 6), composer),
                    ),
                )
                val selected = (languageState.value as ImeSettingsSnapshot).oneHandMode
                composer.startReplaceGroup(-517928335)
                val onSelectedChange = rememberCallback(composer, 3) as (OneHandMode) -> Unit
                composer.end(false)
                SettingsComponents.choiceRows(options, selected, null, onSelectedChange, composer, 0, 4)
                composer.end(true)
            }
            else -> {
                // The toggle's trailing content gets languageState as well as callback, while the
                // choice icons get callback only.
                val title = EznCrypto.getStringResource(2131428068, composer)
                val icon = SettingsIcons.toggleIcon()
                val settingsState = languageState
                val checked = (settingsState.value as ImeSettingsSnapshot).toggleEnabled
                composer.startReplaceGroup(982787123)
                val onCheckedChange = rememberCallback(composer, 4) as (Boolean) -> Unit
                composer.end(false)
                SettingsComponents.switchSetting(
                    title,
                    checked,
                    null,
                    null,
                    icon,
                    onCheckedChange,
                    PersistentStateUtils.composableLambda(1371074405, ToggleSettingContent(callback, settingsState, 1), composer),
                    composer,
                    1572864,
                )
            }
        }
    }

    // Opens a padded column node and applies its measure policy, locals, key hash and modifier.
    private fun startColumn(composer: Composer) {
        val modifier = androidx.compose.foundation.layout.b_2.e(
            EmptyModifier.instance,
            SettingsSpacing.horizontal,
            SettingsSpacing.vertical,
        )
        val measurePolicy = ColumnMeasurePolicies.columnMeasurePolicy(Arrangements.top, AlignmentConstants.start, composer, 0)
        val keyHash = composer.compoundKeyHash
        val localMap = composer.currentLocalMap()
        val materialized = ModifierHelpers.materialize(composer, modifier)
        val factory = UiNodeOps.factory
        composer.startReusableNode()
        // A node is created only while inserting; on recomposition the existing node is reused and
        // only its properties are updated below.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        ComposeNodes.updateNode(composer, UiNodeOps.setMeasurePolicy, measurePolicy)
        ComposeNodes.updateNode(composer, UiNodeOps.setLocalMap, localMap)
        val setKeyHash = UiNodeOps.setCompositeKeyHash
        // The key hash is written only when the node is new or the hash differs from the
        // remembered one.
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            kotlin.jvm.internal.k_2.j(keyHash, composer, keyHash, setKeyHash)
        }
        ComposeNodes.updateNode(composer, UiNodeOps.setModifier, materialized)
    }

    // Reuses the callback remembered for this engine, or creates and remembers a new one.
    private fun rememberCallback(composer: Composer, callbackIndex: Int): Any? {
        val engine = viewModel
        // changed runs before rememberedValue on every pass, so both read their slots in the same
        // order each time.
        val engineChanged = composer.changed(engine)
        var remembered = composer.rememberedValue()
        // A new callback is made on first composition or when viewModel changed, so a stored
        // callback never keeps an outdated engine.
        if (engineChanged || remembered === EmptySlot.VALUE) {
            remembered = SettingsCallback(engine, callbackIndex)
            composer.updateRememberedValue(remembered)
        }
        return remembered
    }
}
