/*
 * Runs the application initializer on the IO dispatcher and suspends until it finishes.
 */
package ime.session

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InitializerLauncher(private val service: ImeController) {
    suspend fun launch() = withContext(Dispatchers.IO) {
        ApplicationInitializer(service).initialize()
    }
}
