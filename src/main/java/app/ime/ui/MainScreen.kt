package app.ime.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import app.bridge.AppUiHelpers
import app.compose.AppTheme
import app.ime.LanguageEngine
import app.ime.LocaleUtils
import app.ime.SettingsStore
import app.keyboard.util.AppUtils
import app.ui3.InputMethodObserverCoroutine
import app.ui3.UiState
import cn.alsano.ime.app.MainActivity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * The settings app's content: the setup flow until setup is done, then the pages. [target] is the
 * first page above home; later pages arrive through [screenChannel].
 */
@Composable
fun MainScreen(activity: MainActivity, target: ActionKind, screenChannel: Channel<ActionKind>) {
    val graph = activity.graph
    // Keyed on the graph so the same flow object survives recomposition; the current snapshot is
    // the initial value, so the first frame shows real settings before the flow emits.
    val settingsFlow = remember(graph) { graph.settings.settingsFlow() }
    val settings by settingsFlow.collectAsState(graph.settings.snapshot())

    // Saved as ordinals, so the stack survives recreation; a new one holds home and the target.
    val navigator = rememberSaveable(saver = AppNavigator.saver) {
        AppNavigator(listOf(ActionKind.HOME)).apply { navigate(target) }
    }
    LaunchedEffect(navigator) { NavigationCollectJob(screenChannel.receiveAsFlow(), navigator) }
    // Uploads crash reports queued by earlier runs.
    LaunchedEffect(graph) { GraphIntTask(graph).run(this) }

    AppTheme(settings.theme, settings.appTheme, LocaleUtils.resolveLanguage(settings.uiLanguage)) {
        val context = LocalContext.current
        val language = settings.currentLanguage
        // The first value is computed here, so the first frame shows the right screen; later ones
        // come from the flow, which follows the system's input method settings and the pack.
        val initialSetup = remember(graph, context, language) { currentSetupState(graph, context) }
        val setupFlow = remember(graph, context) { setupStateFlow(graph, context) }
        val setupState by setupFlow.collectAsState(initialSetup)
        // Only when both flags are set does the main screen show; if either is false the setup
        // screen is shown instead.
        if (settings.privacyAccepted && settings.onboardingCompleted) {
            val onFinish = remember(activity) { { activity.finish() } }
            app.ui.MainScreen(graph, settings, setupState, navigator, onFinish)
        } else {
            val onDone = remember(activity) { MainActivityAction(activity, 0) }
            AppUiHelpers.SetupScreen(graph, setupState, onDone)
        }
    }
}

private fun currentSetupState(graph: LanguageEngine, context: Context): UiState {
    val language = graph.settings.getCurrentLanguage()
    return AppUtils.setupState(
        AppUtils.isImeEnabled(context),
        AppUtils.isImeSelected(context),
        graph.packManager.isLoaded(language.code),
        language,
    )
}

/**
 * The setup state, again on each change of the current language, of the system's enabled and
 * default input methods, and of the language's pack.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun setupStateFlow(graph: LanguageEngine, context: Context): Flow<UiState> =
    SettingsStore.observeSettings(graph.settings)
        .map { graph.settings.getCurrentLanguage() }
        .distinctUntilChanged()
        .flatMapLatest { language ->
            combine(
                callbackFlow { InputMethodObserverCoroutine(context)(this) },
                graph.packManager.stateFor(language.code),
            ) { ime, _ ->
                AppUtils.setupState(ime.enabled, ime.isDefault, graph.packManager.isLoaded(language.code), language)
            }
        }
