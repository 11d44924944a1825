/*
 * Renders two toggle settings bound to MutableState flags. The first writes through a
 * StateCallback, and the second through a SaveModeToggle that also receives the repository and
 * context. Each callback is remembered, so it is rebuilt only when one of its keys changes.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.compose.toggleSetting
import app.repository.PhrasesRepository
import app.state.StateCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun ComposingMode(
    enabled: MutableState<Boolean>,
    loadedAt: Long,
    showTimestamp: MutableState<Boolean>,
    repository: PhrasesRepository,
    context: Context
) {
    toggleSetting(
        title = stringResource(2131427479),
        checked = enabled.value,
        onCheckedChange = remember(enabled) { StateCallback(enabled, 6) }
    )
    val prefix = stringResource(2131427472)
    val title = stringResource(2131427471)
    // The time is shown only while the second toggle is on and a time is known
    val timestamp = if (showTimestamp.value && loadedAt > 0L) {
        // A positive loadedAt in epoch milliseconds is formatted as year-month-day hours:minutes
        // in the default locale and time zone, then joined to the prefix by a middle dot. A zero
        // or negative value gives no detail line.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        prefix + " \u00b7 " + formatter.format(Date(loadedAt))
    } else {
        null
    }
    toggleSetting(
        title = title,
        checked = showTimestamp.value,
        detail = timestamp,
        onCheckedChange = remember(showTimestamp, repository, context) {
            SaveModeToggle(repository, context, showTimestamp, 0)
        }
    )
}
