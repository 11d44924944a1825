/*
 * Translates captured text from the session language to its target, writes it into the composing
 * client, records a failure as the controller's notice, and returns the controller to idle while
 * the session is still current.
 */
package ai.panel

import app.ai.Err
import app.ai.Ok
import ime.session.ComposingEdit

/**
 * 在线翻译：取得 [captured] 的译文后写入 [client]；失败时记录失败详情，最后回到空闲状态。
 */
suspend fun translateTask(
    controller: VoiceTranslateController,
    captured: String,
    session: VoiceSession,
    client: ComposingEdit,
) {
    val engine = controller.env.service.aiClient
    val result = engine.translate(captured, session.lang, session.target)
    // 每次等待后会话都可能已被替换，需重新确认。
    if (!session.isCurrent) return
    when (result) {
        is Ok -> {
            val text = (result.value as String).trim()
            // A blank translation, such as " " trimmed to empty, only shows a status message and
            // commits nothing.
            if (text.isBlank()) {
                controller.showStatusMessage(session, false)
            } else {
                val ended = client.tryFinishComposing()
                if (!session.isCurrent) return
                if (!ended) {
                    controller.showStatusMessage(session, true)
                } else {
                    val committed = client.commitText(text, session.target)
                    if (!session.isCurrent) return
                    if (committed) {
                        // A successful commit is kept as the controller's pendingText.
                        controller.pendingText = text
                    } else {
                        controller.showStatusMessage(session, false)
                    }
                }
            }
        }

        is Err -> {
            val ended = client.prepareEdit()
            if (!session.isCurrent) return
            if (!ended) session.client = null
            controller.notice =
                Failure(result.message, result.code, result.recovery)
        }
    }
    // Reached only when no recheck returned early; a session replaced during any await skips the
    // idle reset.
    if (session.isCurrent) controller.resetToIdle()
}
