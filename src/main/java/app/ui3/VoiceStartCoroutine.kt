/*
 * Loads all language packs only when an account is present, marking loading around the call and
 * clearing the voice state first.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.account.Account
import app.bridge.AppUiHelpers
import app.ime.LanguageEngine

suspend fun voiceStart(
    permissionState: MutableState<Account?>,
    loadingState: MutableState<Any?>,
    voiceState: MutableState<Any?>,
    viewModel: LanguageEngine,
    permissionFlow: MutableState<Any?>,
    context: Context
) {
    val account = permissionState.value
    // A null account makes this return without touching any state.
    if (account != null) {
        loadingState.value = true
        voiceState.value = null
        AppUiHelpers.loadAllPacks(viewModel, permissionFlow, context, voiceState)
        loadingState.value = false
    }
}
