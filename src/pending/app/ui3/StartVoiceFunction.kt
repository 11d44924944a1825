/*
 * Bundles the translate screen's controllers, its states and a fixed text into a no-argument
 * callback that forwards all of them to TranslateScreens.startVoice. The states are held as
 * references, so startVoice reads and writes their values at the time of the call, not their
 * values at construction. Nothing else is done here, so all behaviour lives in startVoice.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import app.ai.AiClient
import app.translate.ui.TranslateScreens
import app.ui2.PermissionFlow

class StartVoiceFunction(

    val requests: TranslationRequests,

    val permissionFlow: PermissionFlow,

    val voiceController: VoiceController,

    val aiClient: AiClient,

    val sourceState: MutableState<Any?>,

    val targetState: MutableState<Any?>,

    val inputState: MutableState<Any?>,

    val historyState: MutableState<Any?>,

    val errorState: MutableState<Any?>,

    val loadingState: MutableState<Any?>,

    val speakingState: MutableState<Any?>,

    val playingState: MutableState<Any?>,

    val lastInput: MutableState<Any?>,

    val lastResult: MutableState<Any?>,

    val permissionState: MutableState<Any?>,

    val languageState: MutableState<Any?>,

    val voiceState: MutableState<Any?>,

    val text: String,

    val retryState: MutableState<Any?>
) : () -> Unit {

    override operator fun invoke() {
        val requests = requests
        val flow = permissionFlow
        val controller = voiceController
        val client = aiClient
        val state = sourceState
        // The arguments are matched by position. Many of them share the type MutableState<Any?>,
        // so swapping two of them would still compile but would pass the wrong state.
        TranslateScreens.startVoice(
            requests,
            flow,
            controller,
            client,
            state,
            targetState,
            inputState,
            historyState,
            errorState,
            loadingState,
            speakingState,
            playingState,
            lastInput,
            lastResult,
            permissionState,
            languageState,
            voiceState,
            text,
            retryState
        )
    }
}
