/*
 * Turns the current text into a rendered definition after a short pause, and clears the output
 * when the text is blank.
 */
package app.ui3

import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import app.compose.ThemePalette
import app.config.Definition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun loadDefinition(
    textState: MutableState<String>,
    outputState: MutableState<Definition?>,
    typeface: Typeface,
    textSize: Float,
    palette: ThemePalette
) {
    // Blank text clears the output at once, with no delay.
    if (textState.value.isBlank()) {
        outputState.value = null
    } else {
        // Short pause so quick successive edits are not all rendered.
        delay(180L)
        // Rendering runs on the Default dispatcher, off the main thread.
        val output: Definition? = withContext(Dispatchers.Default) {
            SettingsComposables.loadBitmapCoroutine(typeface, textSize, palette, textState)
        }
        outputState.value = output
    }
}
