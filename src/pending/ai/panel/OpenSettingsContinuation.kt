/*
 * Passes a RequestBlock that carries the owner panel to flow's b call.
 */
package ai.panel

import handlers.RequestBlock

class OpenSettingsContinuation(
    private val flow: app.buffer.B_2<*>,
    private val owner: AiPanelView
) {
    suspend fun run() {
        flow.b(RequestBlock(1, owner))
    }
}
