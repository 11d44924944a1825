/*
 * Builds the smart-input settings list as lazy items, each section drawing one SettingsPageContent
 * group chosen by its group number, with the learning section adding the row that opens the reset
 * confirmation. confirmDataReset is what that confirmation runs: it raises a busy flag, does the
 * work on the engine's scope, then switches to the main thread to drop the busy and dialog flags
 * and show a single toast picked from the result's counts. The reset row's icon is a vector built
 * lazily from path data.
 */
package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import app.compose.settingItem
import app.compose.titledSection
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.keyboard.util.AppUtils
import app.ui.ContactPermissionRequest
import cn.alsano.ime.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The smart-input page's sections, in order: candidates and association, when predictions come,
 * correction, pinyin, the scripts' own options, and learning with the row that clears what was
 * learned (it opens the confirmation through [showConfirm]).
 */
fun LazyListScope.dataResetItems(
    settingsState: State<ImeSettingsSnapshot>,
    showConfirm: MutableState<Boolean>,
    graph: LanguageEngine,
) {
    // The contacts dictionary comes first, as on the page's frame.
    item { ContactPermissionRequest(graph) }
    // The numbers are SettingsPageContent group indexes, not in numeric order; each section title
    // is paired with the group drawn under it, and group 6 sits under the pinyin title.
    item { titledSection(stringResource(R.string.smart_section_association)) { SettingsPageContent(graph, settingsState, 7) } }
    item { titledSection(stringResource(R.string.smart_section_prediction)) { SettingsPageContent(graph, settingsState, 8) } }
    item { titledSection(stringResource(R.string.smart_section_correction)) { SettingsPageContent(graph, settingsState, 9) } }
    item { titledSection(stringResource(R.string.smart_section_pinyin)) { SettingsPageContent(graph, settingsState, 6) } }
    item { titledSection(stringResource(R.string.smart_section_scripts)) { SettingsPageContent(graph, settingsState, 5) } }
    item {
        titledSection(stringResource(R.string.smart_section_learning)) {
            SettingsPageContent(graph, settingsState, 10)
            // Remembered per showConfirm state, so the row receives the same lambda instance on
            // every recomposition.
            val onClick = remember(showConfirm) { { showConfirm.value = true } }
            // Clicking only sets the flag that opens the dialog; nothing is cleared until the
            // confirmation calls confirmDataReset.
            settingItem(
                title = stringResource(2131427995),
                icon = cleaningServicesIcon,
                subtitle = stringResource(2131427997),
                onClick = onClick,
            )
        }
    }
}

/**
 * Clears the learned words of every language ([AppUtils.countUnconfirmedPacks]) while [working]
 * is set, then drops the busy and dialog flags and shows one short toast chosen from the result:
 * [messageBoth] when some languages failed and some are not yet confirmed on disk,
 * [messageFailed] or [messageUnconfirmed] when only one of these happened, else [messageDefault].
 */
fun confirmDataReset(
    graph: LanguageEngine,
    working: MutableState<Boolean>,
    context: Context,
    messageBoth: String,
    messageFailed: String,
    messageUnconfirmed: String,
    messageDefault: String,
    showConfirm: MutableState<Boolean>,
) {
    // Raised before the launch, so the busy flag is already set when this call returns.
    working.value = true
    // The work runs on the engine's scope rather than a composition scope.
    graph.scope.launch {
        val result = AppUtils.countUnconfirmedPacks(graph)
        // Compose state and the Toast are touched only on the main dispatcher.
        withContext(Dispatchers.Main) {
            // Both states are reset before the message is picked.
            working.value = false
            showConfirm.value = false
            // Failures are checked before unconfirmed packs: failed 2 with unconfirmed 0 gives
            // messageFailed, failed 0 with unconfirmed 3 gives messageUnconfirmed, both above zero
            // give messageBoth, and both zero give messageDefault.
            val message = when {
                result.failed > 0 && result.unconfirmed > 0 -> messageBoth
                result.failed > 0 -> messageFailed
                result.unconfirmed > 0 -> messageUnconfirmed
                else -> messageDefault
            }
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Built on first read and then cached by lazy; materialIcon gives the vector a 24 by 24 viewport,
 * and every coordinate below is in those units.
 */
private val cleaningServicesIcon: ImageVector by lazy {
    materialIcon("Outlined.CleaningServices", autoMirror = false) {
        materialPath {
            // Each moveTo starts a subpath that close() ends; the Relative commands measure from
            // the current point, the others are absolute.
            moveTo(16.0f, 11.0f)
            horizontalLineToRelative(-1.0f)
            verticalLineTo(3.0f)
            curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            horizontalLineToRelative(-2.0f)
            curveTo(9.9f, 1.0f, 9.0f, 1.9f, 9.0f, 3.0f)
            verticalLineToRelative(8.0f)
            horizontalLineTo(8.0f)
            curveToRelative(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 5.0f)
            verticalLineToRelative(7.0f)
            horizontalLineToRelative(18.0f)
            verticalLineToRelative(-7.0f)
            curveTo(21.0f, 13.24f, 18.76f, 11.0f, 16.0f, 11.0f)
            close()
            moveTo(11.0f, 3.0f)
            horizontalLineToRelative(2.0f)
            verticalLineToRelative(8.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineTo(3.0f)
            close()
            moveTo(19.0f, 21.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(-3.0f)
            curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
            // A reflective curve mirrors the previous curve's second control point for its first
            // one, so only the second control point and the end point are given.
            reflectiveCurveToRelative(-1.0f, 0.45f, -1.0f, 1.0f)
            verticalLineToRelative(3.0f)
            horizontalLineToRelative(-2.0f)
            verticalLineToRelative(-3.0f)
            curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
            reflectiveCurveToRelative(-1.0f, 0.45f, -1.0f, 1.0f)
            verticalLineToRelative(3.0f)
            horizontalLineTo(9.0f)
            verticalLineToRelative(-3.0f)
            curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
            reflectiveCurveToRelative(-1.0f, 0.45f, -1.0f, 1.0f)
            verticalLineToRelative(3.0f)
            horizontalLineTo(5.0f)
            verticalLineToRelative(-5.0f)
            curveToRelative(0.0f, -1.65f, 1.35f, -3.0f, 3.0f, -3.0f)
            horizontalLineToRelative(8.0f)
            curveToRelative(1.65f, 0.0f, 3.0f, 1.35f, 3.0f, 3.0f)
            verticalLineTo(21.0f)
            close()
        }
    }
}
