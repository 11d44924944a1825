/*
 * Picks one of two option bodies at composition time. One is a language section that wraps the
 * backup-disable switch, and the other is a language label. The `scope` argument is ignored in
 * both cases.
 */
package app.ui3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.titledSection
import cn.alsano.ime.R
import app.ime.LanguageEngine
import app.galretix.ComposeLanguageLabel

class OptionItemContent private constructor(
    val kind: Int,
    val value: Any?,
    val selected: Boolean,
) : @Composable (Any?) -> Unit {

    /**
     * `label` becomes `selected`, and it is passed on as the checked state of the switch.
     */
    constructor(label: Boolean, service: LanguageEngine) : this(0, service, label)
    constructor(language: String, target: Boolean) : this(1, language, target)

    @Composable
    override fun invoke(scope: Any?) {
        when (kind) {
            0 -> {
                titledSection(
                    stringResource(R.string.tab_language),
                    Modifier,
                    OptionComposable(selected, value as LanguageEngine),
                )
            }
            else -> {
                // Kind 1 stores a String, so this cast matches the second constructor.
                ComposeLanguageLabel(value as String, selected)
            }
        }
    }
}
