package app.ui3

import app.buffer.BufferCollector
import app.ime.LanguageEngine

/** Emits the current language from the engine's settings into the flow. */
suspend fun ViewModelCollector(viewModel: LanguageEngine, flow: BufferCollector) {
    // Emits a single value per call; later language changes are not picked up here.
    flow.emit(viewModel.settings.getLanguage())
}
