package app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.titledSection
import app.compose.ui.areAnimatorsEnabled
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.ui.ActionKind
import app.ime.ui.AppNavigator
import app.ime.ui.NavigateAction
import app.ime.ui.PaperPageLayout
import app.ui3.SettingsPageContent
import app.ui3.UiState
import cn.alsano.ime.R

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

/** Frame of the phrases page (ActionKind.PHRASES); its content comes with that page. */
@Composable
fun UserPhraseScreen(graph: LanguageEngine) {
}

/** The clipboard page (ActionKind.CLIPBOARD): the clipboard history and its paste chip. */
@Composable
fun AppGraphHost(graph: LanguageEngine) {
    val settings = graph.settings
    // Starts from settings.snapshot(), so the first frame has values before the flow emits.
    val settingsFlow = remember(settings) { settings.settingsFlow() }
    val settingsState = settingsFlow.collectAsState(settings.snapshot())
    val padding = Dimens.screenPadding
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(padding, padding, padding, padding),
        verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
    ) {
        item { titledSection(stringResource(R.string.clipboard_section)) { SettingsPageContent(graph, settingsState, 2) } }
    }
}
