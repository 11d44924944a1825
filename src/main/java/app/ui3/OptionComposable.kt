/*
 * Draws one option in a settings screen, picked by `kind`, as a composable function object. With
 * kind 0 it shows the backup-disable switch. With kind 1 it shows tagged content with an optional
 * tag line. Any other kind shows a keyboard preview with its name. `data` is cast to the type that
 * kind needs, so a mismatched pair fails with a ClassCastException when composed. `selected`
 * drives the switch state, the tag colour and the check mark.
 */
package app.ui3

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.BackupSpacing
import app.ui5.ComposeUiUtils
import app.compose.LocalWideMode
import app.compose.toggleSetting
import app.compose.TaggedContent
import androidx.compose.ui.res.stringResource
import app.ime.BackupItem
import app.ime.LanguageEngine
import app.keyboard.ui.cloudOffIcon
import app.keyboard.ui.keyboardKeys
import app.keyboard.ui.meta
import cn.alsano.ime.R

/**
 * `kind` chooses the branch and `data` must match it: 0 needs a LanguageEngine, 1 a TaggedContent,
 * and any other value a BackupItem.
 */
class OptionComposable(
    val kind: Int,
    val data: Any,
    val selected: Boolean,
) : @Composable () -> Unit {

    /**
     * Builds the kind 0 switch, so `data` always holds a LanguageEngine here.
     */
    constructor(selected: Boolean, service: LanguageEngine) : this(0, service, selected)

    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                // The subtitle text differs with `selected`, so it describes the current state of
                // the switch.
                val title = stringResource(R.string.backup_disable_label)
                val sub = stringResource(
                    if (selected) R.string.backup_disable_selected else R.string.backup_disable_unselected,
                )
                val icon = cloudOffIcon()
                val service = data as LanguageEngine
                // The change handler is remembered per service, so recomposition keeps the same
                // lambda until the service changes. Toggling forwards the new value straight to
                // setBackupDisabled.
                toggleSetting(
                    title = title,
                    checked = selected,
                    onChange = remember(service) { { disabled: Boolean -> service.setBackupDisabled(disabled) } },
                    icon = icon,
                    subtitle = sub,
                )
            }
            1 -> {
                // Content with an optional tag line below it
                Column(
                    modifier = Modifier.padding(BackupSpacing.itemSpacing),
                    verticalArrangement = Arrangement.spacedBy(BackupSpacing.itemSpacing),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // `content` is cast to a no-argument composable and called first. The tag
                    // line, if any, sits below it.
                    val tc = data as TaggedContent
                    (tc.content as @Composable () -> Unit)()
                    tc.tag?.let { t ->
                        val typo = MaterialTheme.typography
                        // A selected option draws its tag in the primary colour, and an unselected
                        // one in onSurfaceVariant.
                        val tint = if (selected) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurfaceVariant
                        ComposeUiUtils.renderText(
                            text = t,
                            color = tint,
                            style = typo.labelMedium,
                            minWidth = 120.dp,
                            maxLines = 1,
                        )
                    }
                }
            }
            else -> {
                // Keyboard preview with a check mark when selected, name underneath
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 94.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        val item = data as BackupItem
                        keyboardKeys(item)
                        // The check mark is drawn only when selected. It is 16dp and pinned to the
                        // top-end corner over the preview.
                        if (selected) {
                            Icon(
                                checkIcon(),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp).align(Alignment.TopEnd),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                    // The cast is repeated here because the earlier `item` only exists inside the
                    // Box lambda.
                    val item = data as BackupItem
                    // The name uses a 120dp minimum width in wide mode and 48dp otherwise. It
                    // wraps to at most two lines.
                    ComposeUiUtils.renderText(
                        text = stringResource(item.meta),
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp, textAlign = TextAlign.Center),
                        minWidth = if (LocalWideMode.current) 120.dp else 48.dp,
                        maxLines = 2,
                    )
                }
            }
        }
    }
}
