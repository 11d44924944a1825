package app.ui3

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.compose.settingItem

/**
 * A legal link row. Kind 0 and other kinds differ only in the label and the SettingsAction kind:
 * kind 0 opens the privacy policy, any other kind the terms of use.
 */
@Composable
fun SettingsButtonContent(context: Context, kind: Int) {
    val label = stringResource(if (kind == 0) 2131427695 else 2131427696)
    // Remember the click action until the context changes.
    val action = remember(context, kind) { SettingsAction(context, if (kind == 0) 0 else 1) }
    settingItem(title = label, onClick = action)
}
