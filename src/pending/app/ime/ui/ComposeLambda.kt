/*
 * Renders one of several settings-screen fragments as a composable lambda, with the integer kind
 * fixed at construction choosing the branch. Each branch casts the untyped source and payload to
 * the types it needs, so a caller must pair each kind with matching arguments or the cast throws.
 * invoke hands the caller's Composer and change mask straight to the stored body, which runs
 * Content; Content only reads its inputs and hands user actions to small remembered callback
 * objects. Kinds outside 0 to 9 fall through to a generic optional-title-plus-content column.
 */
package app.ime.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudSync
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.account.DownloadProgress
import app.account.LicenseInfo
import app.actions.ContextAction
import app.actions.RouteAction
import app.components.AppButton
import app.components.AppTextField
import app.components.CaptionText
import app.components.ProgressBar
import app.events.ScreenAction
import app.fonts.PreviewFont
import app.ime.Catalog
import app.ime.ImeSettingsSnapshot
import app.ime.LayoutMode
import app.ime.ToolbarItem
import app.input.InputOptions
import ime.bar.KeyboardTheme
import app.keyboard.theme.ToolbarKey
import app.keyboard.ui.KeyboardComposables
import app.permissions.PermissionRow
import app.resources.IconCatalog
import app.resources.LanguageNames
import app.screen.ScreenModel
import app.text.AppText
import app.ui.ButtonStyle
import app.ui.SettingsItem
import app.ui.SettingsScaffold
import app.ui.Spacing
import app.ui2.PermissionCatalog
import cn.alsano.ime.app.MainActivity

/**
 * Composable content for several settings screens, selected by [kind].
 * [source] and [payload] carry the values the selected content needs.
 */
class ComposeLambda(
    private val source: Any?,
    private val kind: Int,
    private val payload: Any?
) : Function2<Composer, Int, Unit> {

    /**
     * Holds Content as a composable lambda so invoke has a Function2-shaped target to forward to;
     * built once per instance, not per call.
     */
    private val body: @Composable () -> Unit = { Content() }

    /**
     * Lets an instance stand wherever a composable lambda taking a Composer and change flags is
     * expected; the flags pass through untouched, so skipping decisions stay with the caller's
     * composition.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // A composable lambda is called through its composer-taking form.
        @Suppress("UNCHECKED_CAST")
        (body as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Content() {
        // Every branch trusts kind to match the runtime types of source and payload; a wrong
        // pairing fails with ClassCastException during composition, not earlier.
        when (kind) {
            0 -> {
                // Branch 0 wants the activity as source and a SettingsController as payload.
                val activity = source as MainActivity
                // Keyed on the graph so the same flow object survives recomposition; creating a
                // fresh flow each pass would make collectAsState drop and restart its collection.
                val settingsFlow = remember(activity.graph) {
                    activity.graph.settingsRepository.settingsFlow()
                }
                // The current snapshot is the initial value, so the first frame shows real
                // settings before the flow emits.
                val settingsState = settingsFlow.collectAsState(activity.graph.settingsRepository.currentSettings())
                // Title, subtitle and catalog label all come from the latest collected state, and
                // the body lambda receives the same State object so it can read updates itself.
                SettingsScaffold(
                    settingsState.value.title,
                    settingsState.value.subtitle,
                    Catalog.labelFor(settingsState.value.catalogKey),
                    rememberComposableLambda(
                        1220525788,
                        true,
                        SettingsContentLambda(activity, payload as SettingsController, settingsState, 0)
                    ) as @Composable () -> Unit
                )
            }
            1 -> {
                val title = stringResource(2131427767)
                val license = source as LicenseInfo
                // Any plan value other than "free" counts as paid; a paid plan shows its name plus
                // an optional expiry suffix, while a free plan shows a fixed string.
                val summary = if (license.plan != "free") {
                    // Only the first ten characters of expiresAt are formatted, so a longer
                    // timestamp is cut to its leading ten; a null expiry leaves the summary as
                    // just planName.
                    val expiry = license.expiresAt?.let {
                        " \u00b7 " + stringResource(2131427757, it.take(10))
                    }
                    license.planName + (expiry ?: "")
                } else {
                    stringResource(2131427763)
                }
                // Both rows share this callback and differ only in the number given to
                // RouteAction; remember keyed on it rebuilds the click handlers only when a new
                // callback arrives.
                val onNavigate = payload as (Any?) -> Unit
                SettingsItem(
                    title = title,
                    icon = Icons.Outlined.WorkspacePremium,
                    subtitle = summary,
                    onClick = remember(onNavigate) { RouteAction(0, onNavigate) }
                )
                SettingsItem(
                    title = stringResource(2131427489),
                    icon = Icons.Outlined.CloudSync,
                    onClick = remember(onNavigate) { RouteAction(1, onNavigate) }
                )
            }
            2 -> {
                // Reading value inside composition subscribes this branch, so toggling
                // autoCapitalize recomposes and swaps which of the two fixed preview strings is
                // shown.
                val settings = (payload as MutableState<ImeSettingsSnapshot>).value
                KeyboardComposables.PreviewText(
                    if (settings.autoCapitalize)
                        "\u0421\u0430\u0439\u043d \u0431\u0430\u0439\u043d\u0430 \u0443\u0443"
                    else
                        "\u0441\u0430\u0439\u043d \u0431\u0430\u0439\u043d\u0430 \u0443\u0443",
                    font = source as PreviewFont
                )
            }
            3 -> {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Spacing.small)
                ) {
                    val settings = payload as ImeSettingsSnapshot
                    val theme = source as KeyboardTheme
                    // Called before the preview is drawn so the theme's typeface is in place for
                    // the keyboard render, with no third argument supplied.
                    KeyboardComposables.loadTypeface(theme, settings.extraKeys, null)
                    KeyboardComposables.KeyboardPreview(theme, layout = settings.keyboardLayout)
                    // The caption label is derived from language, layout index and number-row flag
                    // together, so changing any one of them can change the text.
                    val mode = LayoutMode.of(settings.currentLanguage, settings.layoutIndex, settings.numberRowEnabled)
                    CaptionText(stringResource(mode.labelRes), Modifier.align(Alignment.CenterHorizontally))
                }
            }
            4 -> {
                Column(
                    Modifier.padding(Spacing.medium),
                    verticalArrangement = Arrangement.spacedBy(Spacing.small)
                ) {
                    AppText(
                        stringResource(LanguageNames.labelRes(source as String)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        maxWidth = 120f,
                        maxLines = 1
                    )
                    // Finished downloads show a fixed message; otherwise the text formats current
                    // and total, for example 30 and 120.
                    val progress = payload as DownloadProgress
                    val status = if (progress.finished) {
                        stringResource(2131427979)
                    } else {
                        stringResource(2131427980, progress.current, progress.total)
                    }
                    AppText(
                        status,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                        maxWidth = 140f
                    )
                    // The total > 0 guard avoids dividing by zero for an unknown size; with 30 of
                    // 120 the bar gets 0.25, and it disappears once finished.
                    if (!progress.finished && progress.total > 0) {
                        ProgressBar(progress = progress.current.toFloat() / progress.total)
                    }
                }
            }
            5 -> {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.medium)) {
                    // Each field edits its own MutableState through a StateUpdater remembered
                    // without a key, so the updater is built on first composition and reused
                    // afterwards.
                    val firstState = source as MutableState<String>
                    val firstValue = firstState.value
                    val firstLabel = stringResource(2131427967)
                    val firstHint = stringResource(2131427968)
                    AppTextField(
                        value = firstValue,
                        onValueChange = remember { StateUpdater(firstState, 15) },
                        modifier = Modifier.fillMaxWidth(),
                        label = firstLabel,
                        placeholder = firstHint,
                        maxLines = 3
                    )
                    // The second field takes explicit input options instead of the first field's
                    // three-line limit.
                    val secondState = payload as MutableState<String>
                    val secondValue = secondState.value
                    val secondLabel = stringResource(2131427934)
                    val secondHint = stringResource(2131427935)
                    val options = InputOptions(2, 122)
                    AppTextField(
                        value = secondValue,
                        onValueChange = remember { StateUpdater(secondState, 16) },
                        modifier = Modifier.fillMaxWidth(),
                        label = secondLabel,
                        placeholder = secondHint,
                        inputOptions = options
                    )
                }
            }
            6 -> {
                AppText(
                    stringResource(2131427972),
                    Modifier.padding(horizontal = Spacing.large, vertical = Spacing.small),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxWidth = 320f
                )
                // A permission missing from the map, or mapped to false, renders as not granted
                // because only an exact true passes.
                val granted = payload as Map<String, Boolean>
                // Rows follow the catalog's key order, not the map's, so the map may hold extra
                // keys that are never shown.
                for (key in PermissionCatalog.keys) {
                    val info = PermissionCatalog.infoFor(key)
                    PermissionRow(
                        info.iconRes,
                        stringResource(info.labelRes),
                        stringResource(info.descriptionRes),
                        granted[key] == true
                    )
                }
                // The button action is remembered per context, so a new context rebuilds it.
                val context = source as Context
                AppButton(
                    text = stringResource(2131427927),
                    onClick = remember(context) { ContextAction(context, 5) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Spacing.large, vertical = Spacing.medium),
                    style = ButtonStyle.OUTLINE
                )
            }
            7 -> {
                val model = source as ScreenModel
                // The 48.dp minimum height keeps the tap target usable, and Role.Button lets
                // accessibility services announce it as a button.
                Box(
                    Modifier
                        .heightIn(min = 48.dp)
                        .clickable(
                            role = Role.Button,
                            onClick = remember(model) { ScreenAction(model, 12, payload as MutableState<*>) }
                        )
                        .padding(horizontal = Spacing.small),
                    contentAlignment = Alignment.Center
                ) {
                    AppText(
                        stringResource(2131428140),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
            8 -> {
                // Both sides are nullable strings compared by value, so two nulls also count as a
                // match and show the check mark.
                if (source as String? == payload as String?) {
                    Icon(
                        IconCatalog.check(),
                        null,
                        Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
            }
            9 -> {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 46.dp)
                        .padding(horizontal = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The row is always the MORE button, then the items, then COLLAPSE, each
                    // tinted with a theme color int wrapped in Color; an eight-item list shows
                    // only its first six.
                    val theme = source as KeyboardTheme
                    KeyboardComposables.ToolbarButton(ToolbarKey.MORE, Color(theme.moreKeyColor))
                    // At most six toolbar items fit between the fixed buttons.
                    for (item in (payload as List<ToolbarItem>).take(6)) {
                        KeyboardComposables.ToolbarButton(KeyboardComposables.toolbarKeyOf(item), Color(theme.itemColor))
                    }
                    KeyboardComposables.ToolbarButton(ToolbarKey.COLLAPSE, Color(theme.collapseKeyColor))
                }
            }
            else -> {
                Column(verticalArrangement = Arrangement.spacedBy(Spacing.medium)) {
                    // A null title skips the text entirely rather than drawing an empty line.
                    val title = source as String?
                    if (title != null) {
                        AppText(
                            title,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            maxWidth = 320f
                        )
                    }
                    // Optional slot content drawn below the title inside the same spaced column; a
                    // null payload leaves the column with at most the title.
                    val content = payload as (@Composable () -> Unit)?
                    content?.invoke()
                }
            }
        }
    }
}
