/*
 * After a ten-second suspend, clears voiceJob and passes a localized string resource to
 * handleResult as this session's result.
 */
package ai.panel

import kotlinx.coroutines.delay

/**
 * 识别超时：等待 10 秒后清除超时任务，再把提示文案交给 [VoiceTranslateController.handleResult]。
 */
suspend fun delayedToast(
    controller: VoiceTranslateController,
    session: VoiceSession,
) {
    delay(10000L)
    controller.voiceJob = null
    val context = controller.env.service.localeContext
    controller.handleResult(session, context.getString(2131427458), 0, true)
}
