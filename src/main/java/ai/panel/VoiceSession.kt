/*
 * Turns recognizer callbacks into controller actions: partial and final text become text-update
 * actions, an error becomes a deferred action, and completion becomes the finishing
 * DeferredCommit. All of them are routed through post, which drops or queues them according to
 * session state.
 */
package ai.panel

import app.ai.SessionListener
import app.text.LanguageRules
import ime.session.ComposingEdit
import ime.session.DeferredAction

/** 一次语音识别会话：识别回调经 [post] 转为动作，只在本会话仍是控制器的当前会话时执行。 */
class VoiceSession(
    private val controller: VoiceTranslateController,
    val mode: CommitMode,
    val lang: String,
    val target: String,
    var client: ComposingEdit?,
) : SessionListener {
    /** 本会话识别文本的转换状态 */
    val languageRules = LanguageRules(lang)
    /**
     * Must be true before post accepts anything; the finishing commit sets it back to false.
     */
    var started: Boolean = false
    var startedAt: Long = 0L

    /** 为 false 时 [post] 的动作暂存到 [pendingActions]，否则立即执行。 */
    var bound: Boolean = false
    /**
     * Created on the first queued action; stays null if nothing was queued while unbound.
     */
    var pendingActions: ArrayList<() -> Unit>? = null

    override fun reportPartial(text: String) = post(TextUpdateAction(controller, this, text, 0))

    override fun reportFinal(text: String) = post(TextUpdateAction(controller, this, text, 1))

    override fun reportError(code: Int, message: String) = post(DeferredAction(controller, this, message, code, 1))

    override fun reportDone() = post(DeferredCommit(controller, this, 2))

    /** 本会话是否为控制器的当前会话。 */
    val isCurrent: Boolean get() = controller.session === this

    /** 会话不再当前或未开始时丢弃动作。 */
    fun post(action: () -> Unit) {
        if (!isCurrent || !started) return
        if (bound) {
            action.invoke()
        } else {
            (pendingActions ?: ArrayList<() -> Unit>().also { pendingActions = it }).add(action)
        }
    }
}
