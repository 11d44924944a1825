/*
 * Runs a voice-session callback chosen by state: state 0 posts a state-1 copy back through the
 * session, state 1 moves the controller from STARTING to LISTENING, and any other state finishes
 * recognition. Finishing renders the captured text with the session's language rules. It then
 * translates the text, commits it directly, or launches an AI polish job whose result is
 * committed. Each branch that touches the controller first requires the session to be current and
 * started, so callbacks from a replaced or finished session do nothing.
 */
package ai.panel

import app.ai.Err
import app.ai.Ok
import app.ai.LanguageRegistry
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * 会话的回调动作，按 [state] 区分：
 * 0 把状态 1 的动作投递给会话；1 识别开始后由启动中转为聆听；
 * 其余为识别结束：翻译模式送去翻译，否则归一化后按 AI 润色开关整理或直接上屏。
 */
class DeferredCommit(
    private val controller: VoiceTranslateController,
    private val session: VoiceSession,
    private val state: Int,
) : () -> Unit {
    /**
     * Session-first constructor that always builds state 0, the initial dispatch step.
     */
    constructor(session: VoiceSession, controller: VoiceTranslateController) : this(controller, session, 0)

    override fun invoke() {
        when (state) {
            // Re-posting means state 1 runs only if post accepts it: the session must still be
            // current and started, and while unbound the action waits in the pending queue.
            0 -> session.post(DeferredCommit(controller, session, 1))

            1 -> {
                // Only a STARTING controller advances; a controller already in any other state is
                // left untouched.
                if (session.isCurrent && session.started && controller.state == RecognizerState.STARTING) {
                    controller.state = RecognizerState.LISTENING
                    controller.notifyChanged()
                }
            }

            else -> {
                if (session.isCurrent && session.started) {
                    // Clearing started makes post drop every later action for this session, so
                    // this finishing branch runs at most once per start.
                    session.started = false
                    controller.cancelVoiceJob()
                    val languageRules = session.languageRules
                    val captured = languageRules.render(languageRules.text)
                    val mode = session.mode
                    if (mode == CommitMode.TRANSLATE) {
                        // Translate mode trims first: captured "  " becomes empty and commits an
                        // empty string instead of calling runTranslation.
                        val text = captured.trim()
                        if (text.isEmpty()) {
                            controller.commitText(session, "")
                        } else {
                            controller.runTranslation(session, text)
                        }
                    } else {
                        val lang = session.lang
                        val normalized = controller.env.normalizeText(captured, lang, true)
                        // 文本为空或 AI 润色关闭时直接上屏，否则先交给文本模型整理。
                        if (normalized.isBlank()) {
                            controller.commitText(session, normalized)
                        } else if (controller.env.service.graph.settings.voiceAiPolish) {
                            controller.state = RecognizerState.POLISHING
                            controller.notifyChanged()
                            // Checked again after notifyChanged; if the session is no longer
                            // current, no polish job is created here.
                            if (session.isCurrent) {
                                val job =
                                    controller.scope.launch(start = CoroutineStart.LAZY) {
                                        val languageName = LanguageRegistry.getImeDisplayName(session.lang)
                                        val systemPrompt =
                                            "\u4f60\u662f\u7cbe\u901a${languageName}" +
                                                "\u7684\u6bcd\u8bed\u7ea7\u8bed\u8a00\u4e13\u5bb6\u3002\n\u3010\u4e25\u683c\u8981\u6c42\u3011\n1. \u5fc5\u987b\u4e14\u53ea\u80fd\u4f7f\u7528" +
                                                languageName +
                                                "\u7684\u539f\u751f\u6587\u5b57\u7b26\u53f7\u8f93\u51fa\u3002\n2. \u4e25\u7981\u5939\u6742\u4efb\u4f55\u4e2d\u6587\u6216\u82f1\u6587\u3002\n3. \u7edd\u5bf9\u4e0d\u53ef\u4f7f\u7528\u62c9\u4e01\u5b57\u6bcd\u62fc\u5199\u6216\u97f3\u8bd1\u3002\n4. \u53ea\u8f93\u51fa\u6700\u7ec8\u7ed3\u679c\u672c\u8eab,\u4e0d\u8981\u4efb\u4f55\u89e3\u91ca,\u4e0d\u8981\u52a0\u5f15\u53f7\u6216\u591a\u4f59\u6807\u70b9\u3002"
                                        val userPrompt =
                                            "\u4ee5\u4e0b\u662f\u8bed\u97f3\u8bc6\u522b\u5f97\u5230\u7684\u53e3\u8ff0\u6587\u672c,\u8bf7\u6574\u7406\u6210\u901a\u987a\u7684\u4e66\u9762\u8868\u8fbe:\u53bb\u6389\u53e3\u5934\u8bed\u4e0e\u91cd\u590d\u5570\u55e6,\u8865\u4e0a\u5fc5\u8981\u7684\u65ad\u53e5\u6807\u70b9,\u7ea0\u6b63\u660e\u663e\u7684\u8bc6\u522b\u9519\u8bef\u3002\u4e0d\u8981\u589e\u52a0\u6216\u5220\u51cf\u4fe1\u606f,\u4e0d\u8981\u6539\u53d8\u8bed\u6c14,\u53ea\u8f93\u51fa\u6574\u7406\u540e\u7684\u6587\u672c:\n" +
                                                normalized
                                        val polished = controller.env.service.aiClient.complete(systemPrompt, userPrompt)
                                        // complete suspends, so the session may have been replaced
                                        // meanwhile; a stale result is discarded without
                                        // committing.
                                        if (!session.isCurrent) return@launch
                                        val success = polished as? Ok
                                        val cleaned = (success?.value as String?)?.trim()
                                        val failure = (polished as? Err)?.let { Failure(it.message, it.code, it.recovery) }
                                        // Falls back to the unpolished text: Ok("  ") gives
                                        // normalized with no failure, while Err gives normalized
                                        // with a Failure and the polish-failed flag set to true.
                                        val candidate = if (cleaned.isNullOrBlank()) normalized else cleaned
                                        controller.commitText(session, candidate, failure, failure != null)
                                    }
                                controller.translateJob = job
                                job.start()
                            }
                        } else {
                            controller.commitText(session, normalized)
                        }
                    }
                }
            }
        }
    }
}
