/*
 * Puts a PhraseSectionContent into titledSection under a title string looked up by resource id,
 * forwarding enabled, viewModel and selectedState. Variant 0 picks one id and content variant 0;
 * any other value picks another id and content variant 1. The itemScope argument is never read.
 */
package app.ui3

import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ui.titledSection

class PhraseSectionItem(
    val enabled: Boolean,
    val viewModel: LanguageEngine,
    val selectedState: K.c0_2<ImeSettingsSnapshot>,
    val variant: Int
) : (s.c_2, K.p_2, Int) -> Unit {
    override fun invoke(itemScope: s.c_2, composer: K.p_2, changed: Int) {
        when (variant) {
            0 -> {
                // With changed = 16, the value 16 and 0x11 is 16, so the section is left out only
                // when composer.x() is true; any other masked result runs it.
                if ((changed and 0x11) != 16 || !composer.x()) {
                    val resource = app.ezn.E.k(2131427457, composer)
                    titledSection(
                        resource,
                        null,
                        S.f_2.b(-829852584, PhraseSectionContent(enabled, viewModel, selectedState, 0), composer),
                        composer,
                        384
                    )
                } else {
                    composer.L()
                }
            }
            else -> {
                if ((changed and 0x11) != 16 || !composer.x()) {
                    val resource = app.ezn.E.k(2131428056, composer)
                    titledSection(
                        resource,
                        null,
                        S.f_2.b(-303166192, PhraseSectionContent(enabled, viewModel, selectedState, 1), composer),
                        composer,
                        384
                    )
                } else {
                    composer.L()
                }
            }
        }
    }
}
