/*
 * Fills a lazy list for a screen from many shared Compose states, which are passed unchanged to
 * the child composables. Each invoke adds items in a fixed order: the main content, the settings
 * list, an optional visible-state item, an optional message card, an optional error item, the
 * translate card, and finally a renderer item and the recent-items list when recent entries exist.
 * Whether each optional item appears depends on the state values read while invoke runs. Because
 * the children receive the same state objects, a write in one item shows up in every other item
 * that reads that state.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.ai.AiClient
import app.ui2.PermissionFlow

class SearchScreenContent(
    private val inputState: MutableState<String>,
    private val controller: SpeechRecognizerController,
    private val pendingState: MutableState<String?>,
    private val suggestionState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val hint: String,
    private val listener: JobTracker,
    private val scrollState: K.W0,
    private val selectedState: MutableState<Int?>,
    private val itemsState: MutableState<List<SelectableItem>?>,
    private val headerState: MutableState<String>,
    private val footerState: MutableState<String>,
    private val messageState: MutableState<String?>,
    private val clipState: MutableState<List<ClipboardEntry>?>,
    private val focusState: MutableState<Boolean?>,
    private val menuState: MutableState<Boolean?>,
    private val dialogState: MutableState<ClipboardManagerState?>,
    private val toastState: MutableState<String?>,
    private val bannerState: MutableState<Boolean?>,
    private val pageConfig: TranslateHistory,
    private val navigator: PermissionFlow,
    private val keyboard: AiClient,
    private val pinState: MutableState<PermissionState?>,
    private val dismissNavigator: PermissionFlow,
    private val primaryState: MutableState<RecognizerStatus>,
    private val secondaryState: MutableState<RecognizerStatus>,
    private val rowState: MutableState<String>,
    private val visibleState: MutableState<Boolean>,
    private val context: Context,
    private val recentItemsState: MutableState<List<TranslationItem>>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {

        // Always the first item. It gets the input, controller, clipboard, menu, dialog and toast
        // states.
        scope.item {
            content(
                input = inputState,
                controller = controller,
                pending = pendingState,
                suggestion = suggestionState,
                error = errorState,
                hint = hint,
                listener = listener,
                scrollState = scrollState,
                selected = selectedState,
                items = itemsState,
                header = headerState,
                footer = footerState,
                message = messageState,
                clipItems = clipState,
                focusRequester = focusState,
                contextMenuExpanded = menuState,
                clearDialogState = dialogState,
                toastMessage = toastState,
                showTooltip = bannerState
            )
        }

        // Always the second item. It shares most states with the item above, plus the page config,
        // both navigators, the AI client and both status states.
        scope.item {
            SettingsListContent2(
                controller,
                suggestionState,
                listener,
                errorState,
                inputState,
                pendingState,
                pageConfig,
                navigator,
                keyboard,
                pinState,
                hint,
                dismissNavigator,
                selectedState,
                itemsState,
                headerState,
                footerState,
                messageState,
                menuState,
                dialogState,
                clipState,
                toastState,
                focusState,
                primaryState,
                secondaryState,
                rowState
            )
        }

        // Added only while visibleState is true. When it is false, the item is left out of the
        // list entirely.
        if (visibleState.value) {
            scope.item {
                ScreenComposableKeys.VisibleStateItem()
            }
        }

        // A null message adds no card, but any non-null message, even an empty one, adds a card.
        messageState.value?.let { message ->
            scope.item {
                MessageCard(message)
            }
        }

        // An error item appears only for a non-blank error while primaryState is IDLE. For
        // example, "timeout" during RECOGNIZING adds nothing, and a blank string adds nothing in
        // any status.
        errorState.value?.takeIf {
            it.isNotBlank() && primaryState.value == RecognizerStatus.IDLE
        }?.let { error ->
            scope.item {
                ListItemContent2(
                    error,
                    hint,
                    controller,
                    suggestionState,
                    listener,
                    errorState,
                    inputState,
                    pendingState,
                    pageConfig,
                    focusState,
                    selectedState,
                    itemsState,
                    headerState,
                    footerState,
                    messageState,
                    menuState,
                    dialogState,
                    clipState,
                    toastState
                )
            }
        }

        // Always added. It follows whichever optional items above were included.
        scope.item {
            TranslateCard(
                context,
                clipState,
                dialogState,
                toastState
            )
        }

        // The renderer and the recent list are added together or not at all, depending on whether
        // recentItemsState holds any entries.
        if (recentItemsState.value.isNotEmpty()) {

            scope.item {
                // Receives only the page config, passed under the cookieConfig parameter name.
                TranslateItemRenderer(
                    cookieConfig = pageConfig
                )
            }

            scope.item {
                // The only child that receives recentItemsState and context together with the
                // shared states, so it draws on the same entries that decided whether this block
                // was added.
                ListItemContent(
                    pageConfig,
                    controller,
                    listener,
                    inputState,
                    pendingState,
                    errorState,
                    suggestionState,
                    context,
                    recentItemsState,
                    selectedState,
                    itemsState,
                    headerState,
                    footerState,
                    messageState,
                    dialogState,
                    toastState,
                    focusState,
                    menuState,
                    clipState
                )
            }
        }
    }
}
