package app.ui3

import app.collections.persistent.PersistentStateUtils
import app.compose.Composer
import app.compose.SettableState
import app.compose.SettingsComponents
import app.compose.list.ListItemScope
import app.ezn.EznCrypto
import app.ime.LanguageEngine
import ime.bar.KeyboardTheme

/**
 * List item that wraps the SettingsContent block of the same index in a titled section.
 */
class SettingsItemContent(
    val viewModel: LanguageEngine,
    val callback: KeyboardTheme,
    val languageState: SettableState,
    val index: Int,
) : Function3<ListItemScope, Composer, Int, Unit> {

    /**
     * As in SettingsContent, the arguments are reordered and index is fixed at 4, which selects
     * the else branch.
     */
    constructor(viewModel: LanguageEngine, languageState: SettableState, callback: KeyboardTheme) :
        this(viewModel, callback, languageState, 4)

    override fun invoke(itemScope: ListItemScope, composer: Composer, changed: Int) {
        // When the masked changed bits equal 16 and the composer is skipping, the section is not
        // re-emitted.
        if ((changed and 0x11) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd()
            return
        }
        // Each branch uses its own lambda key. Any index outside 0 to 3 builds the toggle through
        // the secondary constructor, which gives SettingsContent index 4.
        when (index) {
            0 -> SettingsComponents.titledSection(
                EznCrypto.getStringResource(2131428021, composer),
                null,
                PersistentStateUtils.composableLambda(76978769, SettingsContent(viewModel, callback, languageState, 0), composer),
                composer,
                384,
            )
            1 -> SettingsComponents.titledSection(
                EznCrypto.getStringResource(2131427689, composer),
                null,
                PersistentStateUtils.composableLambda(-626884206, SettingsContent(viewModel, callback, languageState, 1), composer),
                composer,
                384,
            )
            2 -> SettingsComponents.titledSection(
                EznCrypto.getStringResource(2131427688, composer),
                null,
                PersistentStateUtils.composableLambda(-1330747181, SettingsContent(viewModel, callback, languageState, 2), composer),
                composer,
                384,
            )
            3 -> SettingsComponents.titledSection(
                EznCrypto.getStringResource(2131428042, composer),
                null,
                PersistentStateUtils.composableLambda(1556494165, SettingsContent(viewModel, callback, languageState, 3), composer),
                composer,
                384,
            )
            else -> SettingsComponents.titledSection(
                EznCrypto.getStringResource(2131428068, composer),
                null,
                PersistentStateUtils.composableLambda(852631190, SettingsContent(viewModel, languageState, callback), composer),
                composer,
                384,
            )
        }
    }
}
