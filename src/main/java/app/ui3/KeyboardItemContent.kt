package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import app.compose.titledSection
import app.ime.Language
import app.ime.LanguageEngine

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
) {

    /**
     * State is stored apart from the other values; first to fifth hold packs, font, engine,
     * language and items, in the order the else branch casts them back.
     */
    constructor(
        packs: List<*>,
        font: FontFamily,
        state: MutableState<*>,
        engine: LanguageEngine,
        language: Language,
        items: List<*>,
    ) : this(state, packs, font, engine, language, items, 2)

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                val title = stringResource(2131427477)
                // Kinds 0 and 1 pass the stored values untyped to SelectionContent kinds 0 and
                // 1 in stored order, with state first.
                titledSection(
                    title,
                ) {
                    SelectionContent(state as MutableState<Any?>, first, second, third, fourth, fifth, 0)()
                }
            }
            1 -> {
                val title = stringResource(2131428118)
                titledSection(
                    title,
                ) {
                    SelectionContent(state as MutableState<Any?>, first, second, third, fourth, fifth, 1)()
                }
            }
            else -> {
                val title = stringResource(2131428121)
                // This branch rebuilds the typed SelectionContent call, where state goes
                // third, after packs and font.
                titledSection(
                    title,
                ) {
                    SelectionContent(
                        first as List<*>,
                        second as FontFamily,
                        state as MutableState<Any?>,
                        third as LanguageEngine,
                        fourth as Language,
                        fifth as List<*>,
                    )()
                }
            }
        }
    }
}
