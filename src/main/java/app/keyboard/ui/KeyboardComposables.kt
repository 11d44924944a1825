@file:JvmName("KeyboardComposables")

package app.keyboard.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.choiceRow
import app.ime.BackupItem
import app.ime.LanguageEngine
import cn.alsano.ime.R

/** Frame of the permissions page (ActionKind.PERMISSIONS); its content comes with that page. */
@Composable
fun permissionsRequest() {
}

/** Frame of the about page (ActionKind.ABOUT); its content comes with that page. */
@Composable
fun aboutScreen(graph: LanguageEngine) {
}

/**
 * The layouts of [option]'s language, as a choice row; picking one hands it to [onSelect]. A
 * language with only one layout shows that one.
 */
@Composable
fun layoutPicker(option: BackupItem, onSelect: (BackupItem) -> Unit) {
    val layouts = BackupItem.entries.filter { it.language == option.language }
    choiceRow(
        items = layouts.map { it to stringResource(layoutLabel(it)) },
        selected = option,
        modifier = Modifier.padding(horizontal = Dimens.horizontalPadding, vertical = Dimens.verticalPadding),
        onChange = onSelect,
    )
}

private fun layoutLabel(item: BackupItem): Int = when (item) {
    BackupItem.ZH_QWERTY -> R.string.layout_zh_qwerty
    BackupItem.ZH_NINE -> R.string.layout_zh_nine
    BackupItem.MVF_NATIVE -> R.string.layout_mvf_native
    BackupItem.MVF_LATIN -> R.string.layout_mvf_latin
    else -> item.language.labelRes()
}
