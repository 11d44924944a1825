package app.ime.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun PaperPageLayout(
    padding: PaddingValues,
    page: ActionKind,
    reverse: Boolean,
    index: Int,
    transferData: PageHost,
    engine: LanguageEngine,
    state: UiState,
    viewModel: ImeSettingsSnapshot,
    context: IconView,
    entryPageId: Action,
    showErrorDialog: Boolean,
    message: MutableState<Any?>,
    errorMessage: SessionState,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
    ) {
        AnimatedContent(
            targetState = page,
            modifier = Modifier.fillMaxSize(),
            transitionSpec = remember(reverse, index) { ContentTransformFactory(index, reverse) },
            label = "paper-page",
            contentKey = { it.name },
        ) { targetPage ->
            transferData.SaveableStateProvider(targetPage.name) {
                PaperPageBody(
                    page = targetPage,
                    engine = engine,
                    state = state,
                    viewModel = viewModel,
                    context = context,
                    entryPageId = entryPageId,
                    showErrorDialog = showErrorDialog,
                    message = message,
                    errorMessage = errorMessage,
                )
            }
        }
    }
}
