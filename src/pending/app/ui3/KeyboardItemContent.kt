package app.ui3

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import app.compose.SettingsComponents
import app.compose.StringResources
import app.ime.ImeSettings
import app.ime.LanguageEngine
import app.input.InputController

/**
 * Content of a settings list item; [kind] selects which titled group is shown.
 */
class KeyboardItemContent(
    val state: MutableState<*>,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val kind: Int,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * State is stored apart from the other values; first to fifth hold packs, controller, engine,
     * settings and items, in the order the else branch casts them back.
     */
    constructor(
        packs: List<*>,
        controller: InputController,
        state: MutableState<*>,
        engine: LanguageEngine,
        settings: ImeSettings,
        items: List<*>,
    ) : this(state, packs, controller, engine, settings, items, 2)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // When the changed flags report no new input and the composer is skipping, the
                // whole group is skipped instead of rebuilt.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title = StringResources.get(2131427477, composer)
                    // Kinds 0 and 1 pass the stored values untyped to SelectionContent kinds 0 and
                    // 1 in stored order, with state first.
                    SettingsComponents.SettingsGroup(
                        title,
                        null,
                        composableLambda(
                            composer, 9533983, true,
                            SelectionContent(state, first, second, third, fourth, fifth, 0),
                        ),
                        composer,
                        384,
                    )
                }
            }
            1 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title = StringResources.get(2131428118, composer)
                    SettingsComponents.SettingsGroup(
                        title,
                        null,
                        composableLambda(
                            composer, -102464195, true,
                            SelectionContent(state, first, second, third, fourth, fifth, 1),
                        ),
                        composer,
                        384,
                    )
                }
            }
            else -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val title = StringResources.get(2131428121, composer)
                    // This branch rebuilds the typed SelectionContent call, where state goes
                    // third, after packs and controller.
                    SettingsComponents.SettingsGroup(
                        title,
                        null,
                        composableLambda(
                            composer, 846025534, true,
                            SelectionContent(
                                first as List<*>,
                                second as InputController,
                                state,
                                third as LanguageEngine,
                                fourth as ImeSettings,
                                fifth as List<*>,
                            ),
                        ),
                        composer,
                        384,
                    )
                }
            }
        }
        return Unit
    }
}
