/*
 * One of four settings rows is rendered from a single state holder, picked by the mode set at
 * construction. Modes 0 and any value above 2 wrap SectionContent in a titled Section, mode 1
 * shows a usage card and mode 2 shows a month/year option picker. The holder's value type
 * therefore depends on the mode: UsageSummary? for mode 1 and String? for mode 2. Every branch
 * starts with the same guard on changed and composer.x().
 */
package app.ui3

import app.common.StatusComposables
import app.components.StandardComposables
import app.model.UsageSummary
import app.ime.ui.StateSetter

/**
 * Settings list item; [mode] selects which row is rendered.
 */
class DatePickerItem(
    private val monthState: K.c0_2,
    private val mode: Int,
) : (s.c_2, K.p_2, Int) -> Unit {

    override fun invoke(scope: s.c_2, composer: K.p_2, changed: Int) {
        when (mode) {
            0 -> {
                // With changed = 16, the bits under 0x11 give 16, so composer.x() decides whether
                // composer.L() runs instead of the row. With changed = 17 the mask gives 17 and
                // the row is built.
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // This section and the one in the last branch differ only in the title
                    // resource, the key passed to S.f_2.b, and the number given to SectionContent
                    // (9 here, 12 there).
                    StandardComposables.Section(
                        app.ezn.E.k(2131428015, composer),
                        null,
                        S.f_2.b(1146370701, SectionContent(monthState, 9), composer),
                        composer,
                        384,
                    )
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    StatusComposables.UsageCard(monthState.getValue() as UsageSummary?, composer, 0)
                }
            }
            2 -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // The option keys are the literal strings month and year, and the holder's
                    // current String value is passed as the selection next to them.
                    val items = listOf(
                        Pair("month", app.ezn.E.k(2131427760, composer)),
                        Pair("year", app.ezn.E.k(2131427768, composer)),
                    )
                    val state = monthState
                    val value = state.getValue() as String?
                    composer.Q(-1128059421)
                    // The StateSetter is rebuilt and handed to composer.a0 only when composer.f
                    // reports the holder as changed or composer.G returns K.l_2.a. Otherwise the
                    // object from composer.G is reused.
                    val stateChanged = composer.f(state)
                    var onSelect = composer.G()
                    if (stateChanged || onSelect === K.l_2.a) {
                        onSelect = StateSetter(state, 10)
                        composer.a0(onSelect)
                    }
                    composer.p(false)
                    StandardComposables.OptionPicker(items, value, null, onSelect as StateSetter, composer, 0, 4)
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    // This is the same Section call as mode 0, but with its own title resource and
                    // SectionContent number.
                    StandardComposables.Section(
                        app.ezn.E.k(2131428014, composer),
                        null,
                        S.f_2.b(2106906904, SectionContent(monthState, 12), composer),
                        composer,
                        384,
                    )
                }
            }
        }
    }
}
