package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.ui.areAnimatorsEnabled
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.ui.ActionKind
import app.ime.ui.AppNavigator
import app.ime.ui.NavigateAction
import app.ime.ui.PaperPageLayout
import app.ui3.UiState

/**
 * The settings app once setup is done: the page on top of [navigator]'s back stack in its frame.
 * Back returns to the page below; on the bottom page it leaves the app as usual.
 */
@Composable
fun MainScreen(
    graph: LanguageEngine,
    settings: ImeSettingsSnapshot,
    setupState: UiState,
    navigator: AppNavigator,
    onFinish: () -> Unit,
) {
    BackHandler(enabled = navigator.backStack.size > 1) { navigator.pop() }
    HomeScaffold(graph, settings, setupState, navigator, onFinish)
}

/**
 * The frame of every page: a top bar with the page's title and a back arrow, except on the home
 * page, which has a header of its own; below it the page, sliding in as it changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScaffold(
    graph: LanguageEngine,
    settings: ImeSettingsSnapshot,
    setupState: UiState,
    navigator: AppNavigator,
    onFinish: () -> Unit,
) {
    val page = navigator.backStack.last()
    val context = LocalContext.current
    val pages = rememberSaveableStateHolder()
    // The version page's tap counter and its flag; the page that uses them comes with its issue.
    val versionUnlocked = remember { mutableStateOf(false) }
    val versionTaps = remember { mutableIntStateOf(0) }
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            if (page != ActionKind.HOME) {
                TopAppBar(
                    title = { AppText(stringResource(pageTitle(page)), style = MaterialTheme.typography.titleLarge) },
                    navigationIcon = {
                        // With one entry in the back stack nothing is drawn in the navigation slot.
                        if (navigator.backStack.size > 1) {
                            val onBack = remember(navigator) { NavigateAction(navigator, 1) }
                            IconButton(onClick = { onBack() }) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = stringResource(2131427466),
                                    tint = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
                )
            }
        },
    ) { padding ->
        PaperPageLayout(
            padding = padding,
            page = page,
            animate = remember(context) { areAnimatorsEnabled(context) },
            distance = 1,
            pages = pages,
            engine = graph,
            state = setupState,
            settings = settings,
            navigator = navigator,
            onBack = onFinish,
            versionTapsEnabled = !versionUnlocked.value,
            versionUnlocked = versionUnlocked,
            versionTaps = versionTaps,
        )
    }
}

/**
 * The title of each page, by ordinal. An ActionKind constant added without an entry here throws.
 */
fun pageTitle(page: ActionKind): Int = when (page.ordinal) {
    0 -> 2131427452
    1 -> 2131427365
    2 -> 2131427767
    3 -> 2131427489
    4 -> 2131427669
    5 -> 2131427787
    6 -> 2131427592
    7 -> 2131428061
    8 -> 2131427588
    9 -> 2131427581
    10 -> 2131427601
    11 -> 2131427598
    12 -> 2131427583
    13 -> 2131427607
    14 -> 2131427596
    15 -> 2131427585
    16 -> 2131428144
    17 -> 2131427605
    18 -> 2131427609
    19 -> 2131427603
    20 -> 2131427791
    21 -> 2131427789
    22 -> 2131427338
    else -> throw NoWhenBranchMatchedException()
}

/** The phrases page (ActionKind.PHRASES). */
@Composable
fun UserPhraseScreen(graph: LanguageEngine) {
    app.ui3.UserPhrasePage(graph)
}

/** Frame of the clipboard page (ActionKind.CLIPBOARD); its content comes with that page. */
@Composable
fun AppGraphHost(graph: LanguageEngine) {
}
