/*
 * Fills a lazy list of translate sections whose shape depends on the two flags. For example, with
 * the header off and the footer on, the list is the settings item, then the favourites item if
 * any, then the device item. With both flags off, the list is the action row with kind 4, the
 * settings item and the optional favourites item. With both flags on, the list is the header, the
 * settings item and the optional favourites item.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyListScope
import app.ime.LanguageEngine
import util.list.SettingsStore

class TranslateSectionsContent(

    val showHeader: Boolean,

    val showFooter: Boolean,

    val retryAction: () -> Unit,

    val viewModel: LanguageEngine,

    val sourceState: MutableState<Any?>,

    val targetState: MutableState<Any?>,

    val favoritesState: MutableState<Any?>,

    val settingsStore: SettingsStore,

    val context: Context,
    val inputState: MutableState<Any?>,

    val historyState: MutableState<Any?>,

    val errorState: MutableState<Any?>,

    val loadingState: MutableState<Any?>,

    val voiceState: MutableState<Any?>,

    val permissionState: MutableState<Any?>,

    val languageState: MutableState<Any?>
) : (LazyListScope) -> Unit {

    override operator fun invoke(data: LazyListScope) {
        if (showHeader) {
            data.item(content = ComposableKeys.firstContent)
        }
        // The action row appears only when there is no footer.
        if (!showFooter) {
            val composable = ActionRow(
                retryAction,
                4
            )
            data.item(content = composable)
        }
        val composable2 = SettingsItemContent3(
            0,
            sourceState,
            targetState,
            viewModel
        )
        data.item(content = composable2)
        // The value is cast to Map, so a null or non-map value throws here. The favourites item is
        // added only when the map has entries.
        if ((favoritesState.value as Map<*, *>).isNotEmpty()) {
            data.item(content = ComposableKeys.secondContent)
        }
        // The device item needs the footer on and the header off, so with both flags on it is left
        // out.
        if (showFooter && !showHeader) {
            val composable3 = DeviceItemContent(
                settingsStore,
                viewModel,
                context,
                inputState,
                historyState,
                errorState,
                loadingState,
                voiceState,
                permissionState,
                languageState
            )
            data.item(content = composable3)
        }
    }
}
