package ai.panel

import cn.alsano.ime.R
import ime.session.KeyboardActions

/**
 * The translate bar's submit button: writes a translation that could not replace its source
 * (the field changed meanwhile) at the cursor instead.
 */
class DeferredSubmitAction(private val bar: TranslateBar, private val actions: KeyboardActions, private val text: String) : () -> Unit {
    override fun invoke() {
        if (bar.keyboard !== actions) return
        val committed = actions.service.activeInputConnection()?.commitText(text, 1) == true
        bar.setStatus(bar.context.getString(if (committed) R.string.translate_done else R.string.translate_field_changed))
        if (!committed) bar.mainAction = this
        bar.updateFooter()
    }
}
