/*
 * Awaits a word deletion, logs any non-cancellation failure by class name only, then resets the
 * controller's session if its engine is unchanged.
 */
package ime.session2

import app.engine.session.SessionEngine
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException
import java.util.logging.Logger

internal class DeleteWordCoroutine(
    private val action: Deferred<*>,
    private val engine: SessionEngine,
    private val controller: InputController
) {
    suspend fun run() {
        try {
            action.await()
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Logger.getLogger(InputController::class.java.name)
                .warning("用户删词未完成: " + error.javaClass.simpleName)
        }
        // The reset follows success and failure alike; reference equality skips it once the
        // controller has switched engines.
        if (engine === controller.engine) controller.resetSession()
    }
}
