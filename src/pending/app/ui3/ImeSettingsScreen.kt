/*
 * Renders three parts of the IME settings screen, picked by constructor: two toggle rows (mode 0),
 * a single row of selectable keys (mode 1), and an optional hint above a device chip group (mode
 * 2). Each constructor maps its arguments into the same four untyped fields, and invoke casts them
 * back to that mode's types. The enabled flag is used in every mode. It is forwarded to the toggle
 * content, dims and blocks the keys, and both shows the hint and is passed inverted to the chip
 * group.
 */
package app.ui3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.actions.SimpleAction
import app.actions.ValueCallback
import app.events.PairCallback
import app.ime.ImeGraph
import app.ime.ImeSettingsState
import app.ime.Language
import ime.bar.KeyboardTheme
import app.license.ui.DeviceChipGroup
import app.util.ImeSpacing
import java.util.ArrayList

class ImeSettingsScreen {
    private val mode: Int
    private val enabled: Boolean
    /**
     * The untyped fields change meaning per mode. imeGraph is a Language, a selection callback or
     * the chip list. items is the ImeGraph or the key labels. graph is the settings state, the
     * theme or a chip state. callback is the FontFamily or a second chip state.
     */
    private val imeGraph: Any?
    private val items: Any?
    private val graph: Any?
    private val callback: Any?

    constructor(items: ImeGraph, graph: MutableState<*>, imeGraph: Language, callback: FontFamily, enabled: Boolean) {
        this.mode = 0
        this.items = items
        this.graph = graph
        this.imeGraph = imeGraph
        this.callback = callback
        this.enabled = enabled
    }

    constructor(items: List<*>, enabled: Boolean, graph: KeyboardTheme, imeGraph: (Int) -> Unit, callback: FontFamily) {
        this.mode = 1
        this.items = items
        this.enabled = enabled
        this.graph = graph
        this.imeGraph = imeGraph
        this.callback = callback
    }

    constructor(enabled: Boolean, imeGraph: ArrayList<*>, items: ImeGraph, graph: MutableState<*>, callback: MutableState<*>) {
        this.mode = 2
        this.enabled = enabled
        this.imeGraph = imeGraph
        this.items = items
        this.graph = graph
        this.callback = callback
    }

    @Composable
    operator fun invoke() {
        when (mode) {
            0 -> {
                // Two switches backed by the settings state.
                val engine = items as ImeGraph
                // The first constructor accepts MutableState<*>, so this cast depends on the
                // caller passing a state that holds ImeSettingsState.
                val settings = graph as MutableState<ImeSettingsState>
                val language = imeGraph as Language
                val fontFamily = callback as FontFamily
                // Each ImeGraphToggleAction is remembered with engine as its key, so it is rebuilt
                // only when the graph changes; the ids 1 and 2 are all that tell the two switches'
                // actions apart.
                ImeToggleRow(
                    stringResource(2131427991),
                    settings.value.toggleEnabled,
                    null,
                    null,
                    ImeIcons.toggle(),
                    remember(engine) { ImeGraphToggleAction(engine, 1) },
                ) {
                    // The trailing index (0 here, 1 in the second row) is the only argument that
                    // differs between the two rows' contents.
                    ImeToggleContent(language, fontFamily, enabled, settings, 0)()
                }
                ImeToggleRow(
                    stringResource(2131428003),
                    settings.value.subToggleEnabled,
                    null,
                    null,
                    ImeIcons.subToggle(),
                    remember(engine) { ImeGraphToggleAction(engine, 2) },
                ) {
                    ImeToggleContent(language, fontFamily, enabled, settings, 1)()
                }
            }
            1 -> {
                // One row of equally wide keys; dimmed and not clickable when disabled.
                Row(
                    Modifier.padding(6.dp).height(52.dp),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    (items as List<*>).forEachIndexed { index, item ->
                        val label = item as String
                        // The casts run once per key inside the loop; onSelect receives the key's
                        // position rather than its label, so tapping the third key calls
                        // onSelect(2).
                        val theme = graph as KeyboardTheme
                        val onSelect = imeGraph as (Int) -> Unit
                        // weight(1f) gives each key an equal share of the row, so four keys each
                        // get a quarter of the width left after three 3dp gaps. The 0.6 alpha
                        // shows the disabled state, and clickable(enabled = false) enforces it.
                        Box(
                            Modifier.weight(1f)
                                .fillMaxHeight()
                                .alpha(if (enabled) 1f else 0.6f)
                                .background(Color(theme.keyBackgroundColor), RoundedCornerShape(5.dp))
                                .clickable(enabled = enabled, role = Role.Button, onClick = { onSelect(index) }),
                            contentAlignment = Alignment.Center,
                        ) {
                            ImeText(
                                label,
                                color = Color(theme.keyTextColor),
                                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = callback as FontFamily),
                                textAlign = TextAlign.Center,
                                maxLength = 40,
                            )
                        }
                    }
                }
            }
            else -> {
                // The hint appears only when enabled, while the chip group below always renders
                // and receives !enabled as its last argument.
                if (enabled) {
                    ImeText(
                        stringResource(2131428170, 6),
                        modifier = Modifier.padding(
                            horizontal = ImeSpacing.horizontalPadding,
                            vertical = ImeSpacing.verticalPadding,
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        maxLength = 220,
                    )
                }
                val engine = items as ImeGraph
                // Only the selection action is keyed on engine and rebuilt when it changes; the
                // other callbacks are remembered once for this composition.
                DeviceChipGroup(
                    imeGraph as ArrayList<*>,
                    false,
                    null,
                    remember(engine) { ChipSelectionAction(2, graph as MutableState<*>, callback as MutableState<*>, engine) },
                    remember { PairCallback(1) },
                    remember { PairCallback(2) },
                    remember { ValueCallback(7) },
                    remember { SimpleAction(1) },
                    remember { SimpleAction(1) },
                    !enabled,
                )
            }
        }
    }
}
