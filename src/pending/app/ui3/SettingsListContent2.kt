/*
 * Composes one list item around a TextCard. It reads the query text, pinyin text, enabled flag,
 * mode and scale from state, then wraps many shared MutableState handles into handler objects for
 * input change, reset, submit, voice start and stop, and a page flag reset. All of these are
 * passed to TextCard. Several handlers get the same state objects, so a write by one is seen by
 * the others and by this composable when it next recomposes. After the card, a PermissionMessage
 * is shown for each of the two PermissionFlow objects whose visible flag is true.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import app.ai.AiClient
import app.cards.TextCard
import app.dialogs.PermissionMessage
import app.ui2.PermissionFlow

class SettingsListContent2(
    private val navigator: SpeechRecognizerController,
    private val queryText: MutableState<String>,
    private val dictionary: JobTracker,
    private val historyState: MutableState<Any?>,
    private val pinyinText: MutableState<String>,
    private val suggestState: MutableState<Any?>,
    private val favorites: TranslateHistory,
    private val primaryHighlight: PermissionFlow,
    private val lookupSession: AiClient,
    private val cursorState: MutableState<Any?>,
    private val queryKey: String,

    private val secondaryHighlight: PermissionFlow,
    private val fontState: MutableState<Any?>,
    private val sizeState: MutableState<Any?>,
    private val themeState: MutableState<Any?>,

    private val wrapState: MutableState<Any?>,
    private val scrollState: MutableState<Any?>,

    private val visibleState: MutableState<Any?>,
    private val enabledState: MutableState<Any?>,

    private val tintState: MutableState<Any?>,
    private val layoutState: MutableState<Any?>,
    private val spacingState: MutableState<Any?>,
    private val modeState: State<TranslationStatus>,
    private val scaleState: State<Float>,
    private val pageState: MutableState<Any?>


) {


    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading these values during composition subscribes the item to them, so edits to either
        // state recompose it.
        val queryValue = queryText.value

        val pinyinValue = pinyinText.value

        // remember rebuilds this handler only when one of its four keys changes; the other states
        // it holds are the ones captured when it was first built.
        val onQueryChange = remember(navigator, queryText, dictionary, historyState) {
            TranslateInputChangeHandler(
                navigator,
                fontState,
                sizeState,
                themeState,
                wrapState,

                scrollState,
                dictionary,
                queryText,
                visibleState,
                enabledState,
                tintState,
                layoutState,
                historyState,
                spacingState
            )
        }
        // Receives the same fourteen arguments, in the same order, as the input-change handler, so
        // both act on one set of state.
        val onReset = remember(navigator, queryText, dictionary, historyState) {
            ResetStateAction(
                navigator,
                fontState,
                sizeState,
                themeState,
                wrapState,
                scrollState,
                dictionary,
                queryText,
                visibleState,
                enabledState,
                tintState,
                layoutState,
                historyState,
                spacingState
            )
        }
        val onSubmit = remember(dictionary, pinyinText, suggestState, queryText, favorites) {
            SubmitAction(queryText, dictionary, scrollState, visibleState, tintState, layoutState, enabledState, pinyinText, suggestState, favorites)
        }

        // enabledState must hold a non-null Boolean here; any other value makes this cast throw
        // during composition.
        val isEnabled = enabledState.value as Boolean
        val mode = modeState.value
        val scale = scaleState.value

        // Keyed on nine values, including the plain queryKey string, so a different key rebuilds
        // the voice handler.
        val onStartVoice = remember(
            navigator, dictionary, primaryHighlight, historyState, lookupSession,
            pinyinText, cursorState, queryKey, queryText
        ) {
            StartVoiceFunction(
                dictionary, primaryHighlight, navigator, lookupSession, fontState,

                sizeState, themeState, wrapState, scrollState,

                visibleState, enabledState,

                tintState, layoutState,
                spacingState, historyState, pinyinText, cursorState, queryKey, queryText

            )
        }
        // Besides navigator, the stop action gets only sizeState and themeState.
        val onStopVoice = remember(navigator) { StopVoiceAction(navigator, sizeState, themeState) }
        // With no keys, the same ResetFlagAction instance is kept for as long as this item stays
        // in composition.
        val onResetFlag = remember { ResetFlagAction(pageState, 12) }

        // TextCard takes these positionally, so their order must match its parameter order.
        TextCard(
            queryValue, pinyinValue, onQueryChange, onReset, onSubmit, isEnabled, mode,

            scale, onStartVoice, onStopVoice, onResetFlag
        )


        // Each visible flag must hold a Boolean for these casts to succeed; both messages can show
        // at the same time.
        if (primaryHighlight.visible.value as Boolean) {
            PermissionMessage(primaryHighlight, null)
        }

        if (secondaryHighlight.visible.value as Boolean) {
            PermissionMessage(secondaryHighlight, null)
        }
    }
}
