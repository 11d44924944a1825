package app.ui

import android.Manifest
import android.content.Context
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import app.bridge.AppUiHelpers
import app.compose.settingItem
import app.compose.toggleSetting
import app.compose.ui.areAnimatorsEnabled
import app.ime.ImeSettingsSnapshot
import app.ime.LanguageEngine
import app.ime.PermissionUtils
import app.ime.ui.ActionKind
import app.ime.ui.AppNavigator
import app.ime.ui.NavigateAction
import app.ime.ui.PaperPageLayout
import app.ui3.SettingsPageContent
import app.ui3.UiState
import cn.alsano.ime.R
import app.ui2.rememberPermissionFlow
import app.ui3.ContactWordsLoader
import app.ui3.DictionaryInitializer
import kotlinx.coroutines.launch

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
    // The version page's tap counter and its flag. No file gives the count that unlocks the build
    // row, so the taps are counted and the flag stays as it is.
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

/**
 * The contacts dictionary: its switch, which asks for the contacts permission first, and while it
 * is on the entry that imports the contacts' names into the current language's dictionary.
 * Switching it off takes those names out again.
 */
@Composable
fun ContactPermissionRequest(graph: LanguageEngine) {
    val context = LocalContext.current
    val settingsFlow = remember(graph) { graph.settings.settingsFlow() }
    val settingsState = settingsFlow.collectAsState(graph.settings.snapshot())
    // Set when an import waits for the permission, so that granting it starts the import.
    val importPending = remember { mutableStateOf(false) }
    val importing = remember { mutableStateOf(false) }
    val doneMessage = stringResource(R.string.contacts_dict_imported)
    val failedMessage = stringResource(R.string.contacts_dict_import_failed)
    val permissionFlow = rememberPermissionFlow(
        Manifest.permission.READ_CONTACTS,
        onGranted = {
            graph.settings.contactsDict = true
            // The flag is cleared before launchOnce, so a later grant only rewrites the setting.
            if (importPending.value) {
                importPending.value = false
                launchOnce(importing, settingsState, graph, context, doneMessage, failedMessage)
            }
        },
    )
    toggleSetting(
        title = stringResource(R.string.contacts_dict),
        checked = settingsState.value.contactsDict,
        onChange = { enabled ->
            if (!enabled) {
                graph.settings.contactsDict = false
                graph.scope.launch { runCatching { ContactWordsLoader(context, graph, settingsState).unload() } }
            } else if (PermissionUtils.hasContactsPermission(context)) {
                graph.settings.contactsDict = true
            } else {
                // Without the permission the switch stays off until it is granted.
                importPending.value = false
                permissionFlow.requestPermission()
            }
        },
    )
    // The import entry is shown only while the contacts dictionary is on.
    if (settingsState.value.contactsDict) {
        settingItem(
            title = stringResource(R.string.contacts_dict_import),
            onClick = {
                if (PermissionUtils.hasContactsPermission(context)) {
                    launchOnce(importing, settingsState, graph, context, doneMessage, failedMessage)
                } else {
                    importPending.value = true
                    permissionFlow.request()
                }
            },
        )
    }
    if (permissionFlow.dialogVisible.value) {
        AppUiHelpers.PermissionDialog(permissionFlow, null)
    }
}

/**
 * Imports the contacts' names into the dictionary of the current language in [settingsState],
 * unless an import is already running; [loadingState] is true while it runs.
 */
fun launchOnce(
    loadingState: MutableState<Boolean>,
    settingsState: State<ImeSettingsSnapshot>,
    graph: LanguageEngine,
    context: Context,
    doneMessage: String,
    failedMessage: String,
) {
    if (loadingState.value) return
    loadingState.value = true
    graph.scope.launch {
        DictionaryInitializer(context, graph, settingsState, loadingState, doneMessage, failedMessage).run()
    }
}

/** Sets a switch's state (the boxing step the Java callers share). */
fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
