package app.ui3

import app.ime.ImeSettingsStore
import app.ime.LanguageEngine

class SettingsListBuilder(
    val settings: LanguageEngine,
    val args: K.c0_2,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val lazyListScope = p1 as s.f_2
                s.f_2.a(lazyListScope, null, S.a_2(800304932, SettingsListContent(settings, args, 2), true), 3)
                return Unit
            }
            else -> {
                // A true value only sets args.value. A false value writes false to the preference
                // at ImeSettingsStore.properties[42] and leaves args unchanged.
                if (p1 as Boolean) {
                    args.value = true
                } else {
                    val store = settings.settings
                    val property = ImeSettingsStore.properties[42]
                    store.booleanPref.setValue(property, false)
                }
                return Unit
            }
        }
    }
}
