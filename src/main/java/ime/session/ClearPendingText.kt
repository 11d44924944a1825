/*
 * After a delay, clears the paste chip only if it still shows the expected text, then reapplies
 * the current candidates.
 */
package ime.session

import kotlinx.coroutines.delay

private suspend fun clearPendingText(
    delayMillis: Long,
    controller: ImeController,
    expectedText: String,
) {
    delay(delayMillis)
    if (controller.pasteChipText == expectedText) {
        controller.pasteChipText = null
        controller.setCandidates(controller.candidates, controller.candidateSource)
    }
}
