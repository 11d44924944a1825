/*
 * Runs a PackInstallTask for s against the engine's pack store on the IO dispatcher and suspends
 * until the task finishes.
 */
package app.ime

import app.pack.AssetPackStore
import app.pack.PackInstallTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoadLexiconCoroutine(engine: LanguageEngine, s: String) {
    val installer: AssetPackStore = engine.packInstaller
    withContext(Dispatchers.IO) { PackInstallTask(installer, s)(this) }
}
