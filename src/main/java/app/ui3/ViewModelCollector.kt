package app.ui3

import app.ime.Language
import app.ime.LanguageEngine
import kotlinx.coroutines.flow.FlowCollector

/** Emits the current language from the engine's settings into the flow. */
suspend fun ViewModelCollector(viewModel: LanguageEngine, flow: FlowCollector<Language>) {
    // Emits a single value per call; later language changes are not picked up here.
    flow.emit(viewModel.settings.getCurrentLanguage())
}
