/*
 * Runs one controller operation chosen by an integer kind, casting its single argument to the type
 * that kind expects, so a wrong type throws ClassCastException. The kinds pass a code to imeCore,
 * react to copied text, save edited clips, write the system clipboard and handle two Enter-key
 * variants. Every branch returns Unit.
 */
package ime.session

import android.content.ClipData
import android.content.ClipboardManager
import android.view.inputmethod.EditorInfo
import ime.session2.VerificationCodeExtractor
import kotlinx.coroutines.launch

class ControllerCallback(
    private val controller: ImeController,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(input: Any?): Any = when (kind) {
        0 -> {
            val code = input as String
            controller.graph.imeCore.accept(code)
            Unit
        }
        1 -> {
            val text = input as String
            // Copied text is queued for phrase sync only outside incognito and sensitive fields.
            if (!controller.incognito && !controller.isSensitiveInput()) {
                controller.graph.phraseSync.queueCopyPhraseIfApproved(text)
            }
            val settings = controller.graph.settings
            // A code is extracted only when OTP suggestions are on and the field is an OTP field.
            // A found code is offered for 120,000 ms; otherwise the full text is offered for
            // 30,000 ms if clipboard suggestions are enabled.
            val otpCode = if (
                settings.otpSuggestions &&
                controller.imeService.currentInputEditorInfo?.let { ImeController.isOtpField(it) } == true
            ) {
                VerificationCodeExtractor.extract(text)
            } else {
                null
            }
            if (otpCode != null) {
                controller.offerClipboardSuggestion(120_000L, otpCode)
            } else if (controller.graph.settings.clipboardSuggestions) {
                controller.offerClipboardSuggestion(30_000L, text)
            }
            Unit
        }
        2 -> {
            val clips = input as List<*>
            // Saving runs on the controller scope, so this returns before the save completes.
            controller.scope.launch { controller.clipboardHistory?.saveEdited(clips) }
            Unit
        }
        3 -> {
            // The clip has no label, and nothing is copied if no ClipboardManager is returned.
            val text = input as CharSequence
            (controller.getSystemService("clipboard") as? ClipboardManager)
                ?.setPrimaryClip(ClipData.newPlainText(null, text))
            Unit
        }
        4 -> {
            val shiftLocked = input as Boolean
            // With shift locked, or when the newline commit fails or there is no connection, the
            // Enter handler is cleared instead of pending text being committed.
            if (!shiftLocked) {
                val ic = controller.imeService.currentInputConnection
                if (ic != null && ic.commitText("\n", 1)) {
                    controller.session.commitPendingText()
                } else {
                    controller.session.handleEnterKey = null
                }
            } else {
                controller.session.handleEnterKey = null
            }
            controller.updateInputState()
            Unit
        }
        else -> {
            val shiftLocked = input as Boolean
            if (!shiftLocked) {
                val info = controller.imeService.currentInputEditorInfo
                // A null EditorInfo counts as imeOptions 0.
                val action = (info?.imeOptions ?: 0) and EditorInfo.IME_MASK_ACTION
                val noAction = (info?.imeOptions ?: 0) and
                    EditorInfo.IME_FLAG_NO_ENTER_ACTION != 0
                val enterSendSettingDisables = action == EditorInfo.IME_ACTION_SEND &&
                    !controller.graph.settings.enterSends
                val ic = controller.imeService
                // The editor action runs only for a real action without the no-enter flag. For
                // example, IME_ACTION_SEND with enterSends off commits a newline and then the
                // pending text instead.
                if (info != null &&
                    action != EditorInfo.IME_ACTION_NONE &&
                    !noAction &&
                    !enterSendSettingDisables
                ) {
                    ic.currentInputConnection?.performEditorAction(action)
                    controller.session.handleEnterKey = null
                } else {
                    ic.currentInputConnection?.commitText("\n", 1)
                    controller.session.commitPendingText()
                }
            } else {
                controller.session.handleEnterKey = null
            }
            controller.updateInputState()
            Unit
        }
    }
}
