/*
 * Supplies settings-screen content as a three-argument function whose body depends on branch.
 * Branch 0 wraps SettingsContentLambda in a titled section. Any other branch reads the current
 * ImeSettingsSnapshot and looks up the language option for its currentLanguage, zhLayoutMode and
 * mvfLatinKeyboard values. It then shows a layout picker whose select handler is built from the
 * engine and the context.
 */
package app.ui3

import android.content.Context
import app.compose.titledSection
import app.ime.BackupItem
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.keyboard.ui.layoutPicker
import app.ime.ui.SettingsContentLambda

class ItemContentLambda2(
    val viewModel: LanguageEngine,
    val context: Context,
    val pageState: K.c0_2,
    val branch: Int
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as s.c_2
        val composer = p2 as K.p_2
        val intValue = (p3 as Number).toInt()
        when (branch) {
            0 -> {
                // Skips when the composer can reuse the previous result
                if ((intValue and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    titledSection(
                        app.ezn.E.k(2131427649, composer), null,
                        S.f_2.b(2089023121, SettingsContentLambda(viewModel, context, pageState, 6), composer),
                        composer, 384
                    )
                }
            }
            else -> {
                // The mask passes only when bit 0x10 is set and bit 0x01 is clear: 16 or 48 give
                // 16 and may skip, while 17 gives 17 and always renders.
                if ((intValue and 0x11) == 16 && composer.x()) {
                    composer.L()
                } else {
                    val value = pageState.value as ImeSettingsSnapshot
                    val i = value.zhLayoutMode
                    val z = value.mvfLatinKeyboard
                    // The option depends on all three snapshot fields, so a change to any of them
                    // can pick a different option.
                    val option = BackupItem.findLanguageOption(value.currentLanguage, i, z)
                    composer.Q(-1869708030)
                    val e = viewModel
                    val h = composer.h(e)
                    val f = context
                    // The non-short-circuit or makes both composer.h calls run on every pass.
                    val z0 = h or composer.h(f)
                    var o2 = composer.G()
                    // A new LayoutSelectHandler with branch 1 is built only when z0 is true or o2
                    // is K.l_2.a; otherwise the earlier handler object is passed on to
                    // layoutPicker.
                    if (z0 || o2 === K.l_2.a) {
                        o2 = LayoutSelectHandler(e, f, 1)
                        composer.a0(o2)
                    }
                    val onSelect = o2 as (Any?) -> Any?
                    composer.p(false)
                    layoutPicker(option, onSelect, composer, 0)
                }
            }
        }
        return Unit
    }
}
