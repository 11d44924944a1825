@file:JvmName("KeyboardComposables")

package app.keyboard.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.Dimens
import app.compose.choiceRow
import app.compose.settingItem
import app.compose.titledSection
import app.ime.BackupItem
import app.ime.LanguageEngine
import app.ime.ui.DiagnosticsAction
import app.ui3.SettingsAction
import app.ui3.SettingsButtonContent
import cn.alsano.ime.R

/** Frame of the permissions page (ActionKind.PERMISSIONS); its content comes with that page. */
@Composable
fun permissionsRequest() {
}

/**
 * The about page (ActionKind.ABOUT): the app's name and version, a diagnostics report to share, its
 * privacy policy and terms of use (opened in the browser), the system's keyboard settings and the
 * app's own system page.
 */
@Composable
fun aboutScreen(graph: LanguageEngine) {
    val context = LocalContext.current
    val settings by remember(graph) { graph.settings.settingsFlow() }.collectAsState(graph.settings.snapshot())
    val crashLogged = remember { mutableStateOf(false) }
    val subject = stringResource(R.string.about_diagnostics_subject, stringResource(R.string.app_name))
    val padding = Dimens.screenPadding
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(padding, padding, padding, padding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        item {
            titledSection(stringResource(2131427452)) {
                settingItem(title = stringResource(R.string.about_version), subtitle = versionName(context))
                settingItem(
                    title = stringResource(R.string.about_diagnostics),
                    onClick = { DiagnosticsAction(crashLogged, mutableStateOf(settings), graph, context, versionName(context), subject)() },
                )
            }
        }
        item {
            titledSection(stringResource(R.string.about_section_legal)) {
                SettingsButtonContent(context, 0)
                SettingsButtonContent(context, 1)
            }
        }
        item {
            titledSection(stringResource(R.string.about_section_system)) {
                settingItem(title = stringResource(R.string.about_ime_settings), onClick = remember(context) { SettingsAction(context, 2) })
                settingItem(title = stringResource(R.string.about_app_settings), onClick = remember(context) { SettingsAction(context, 5) })
            }
        }
    }
}

/** The installed version's name, or "" when the package manager does not know it. */
fun versionName(context: Context): String =
    runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull().orEmpty()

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

/** The string resource naming [this] layout, as the layout picker shows it. */
val BackupItem.meta: Int get() = layoutLabel(this)

/** The icon of a switched-off cloud backup (a placeholder: one solid cloud shape). */
fun cloudOffIcon(): ImageVector = cloudOff

private val cloudOff: ImageVector by lazy {
    materialIcon("Outlined.CloudOff", autoMirror = false) {
        materialPath {
            moveTo(6.0f, 19.0f)
            horizontalLineTo(19.0f)
            curveTo(21.2f, 19.0f, 23.0f, 17.2f, 23.0f, 15.0f)
            curveTo(23.0f, 12.9f, 21.4f, 11.2f, 19.4f, 11.0f)
            curveTo(18.7f, 7.6f, 15.7f, 5.0f, 12.0f, 5.0f)
            curveTo(9.1f, 5.0f, 6.6f, 6.6f, 5.4f, 9.0f)
            curveTo(2.4f, 9.4f, 0.0f, 11.9f, 0.0f, 15.0f)
            curveTo(0.0f, 17.2f, 1.8f, 19.0f, 4.0f, 19.0f)
            close()
        }
    }
}

/** A miniature of [item]'s keys: three rows, 3 × 3 for the nine-key layout and 10, 9, 7 keys for the others. */
@Composable
fun keyboardKeys(item: BackupItem) {
    val rows = if (item == BackupItem.ZH_NINE) listOf(3, 3, 3) else listOf(10, 9, 7)
    val keyWidth = if (item == BackupItem.ZH_NINE) 16.dp else 6.dp
    Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        for (count in rows) {
            Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                repeat(count) {
                    Box(Modifier.size(keyWidth, 10.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(2.dp)))
                }
            }
        }
    }
}
