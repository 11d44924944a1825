/*
 * Shows the current settings page in a padded full-size box and animates between pages with a
 * transition from ContentTransformFactory. Each page's saveable state is kept under its name, so a
 * page returns to its earlier state when shown again. PaperPageBody hands the page to
 * NavGraphContent and runs what it returns in the current composition. The version-tap state
 * holders pass through unchanged to every page.
 */
package app.ime.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ui3.UiState

@Composable
fun PaperPageLayout(
    padding: PaddingValues,
    page: ActionKind,
    animate: Boolean,
    distance: Int,
    pages: SaveableStateHolder,
    engine: LanguageEngine,
    state: UiState,
    settings: ImeSettingsSnapshot,
    navigator: AppNavigator,
    onBack: () -> Unit,
    versionTapsEnabled: Boolean,
    versionUnlocked: MutableState<Boolean>,
    versionTaps: MutableIntState,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        // The transition is rebuilt only when animate or distance changes, not on every
        // recomposition.
        val transition = remember(animate, distance) { ContentTransformFactory(distance, animate) }
        AnimatedContent(
            targetState = page,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = { transition(this) as ContentTransform },
            label = "paper-page",
            contentKey = { it.name },
        ) { targetPage ->
            // Each page keeps its saved state under its name while it is off screen.
            pages.SaveableStateProvider(targetPage.name) {
                PaperPageBody(
                    page = targetPage,
                    engine = engine,
                    state = state,
                    settings = settings,
                    navigator = navigator,
                    onBack = onBack,
                    versionTapsEnabled = versionTapsEnabled,
                    versionUnlocked = versionUnlocked,
                    versionTaps = versionTaps,
                )
            }
        }
    }
}

/** The page of [page], chosen by NavGraphContent. */
@Composable
fun PaperPageBody(
    page: ActionKind,
    engine: LanguageEngine,
    state: UiState,
    settings: ImeSettingsSnapshot,
    navigator: AppNavigator,
    onBack: () -> Unit,
    versionTapsEnabled: Boolean,
    versionUnlocked: MutableState<Boolean>,
    versionTaps: MutableIntState,
) {
    // NavGraphContent picks the content for the page, and its result is invoked with
    // currentComposer so it composes inline here.
    NavGraphContent(page, engine, state, settings, navigator, onBack, versionTapsEnabled, versionUnlocked, versionTaps)
        .invoke(currentComposer, 0)
}
