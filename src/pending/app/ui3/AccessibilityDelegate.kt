/*
 * Packs many small UI actions into one no-argument function object: an integer kind picks the
 * branch in invoke, and three untyped slots carry whatever that branch needs. Each constructor
 * fills the slots in a different order, so the same slot name holds different data from kind to
 * kind. The casts in invoke are the only check that a caller paired kind and arguments correctly.
 * Most branches act on Android services, Compose state or the IME controller and return Unit; the
 * last branch instead returns a decoded value.
 */
package app.ui3

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.accessibility2.DeferredAction
import ime.session.ImeController
import ime.session.KeyboardActions
import app.ai.Lang
import app.license.ui.DeviceLicenseUi
import app.ime.ui.ActionKind
import ai.panel.AiPanelView
import ai.panel.CandidateState
import app.panel.TranslateHelper
import app.sync.SyncDevice
import app.text.TextConverter
import app.account.VoiceDurationPack
import cn.alsano.ime.R
import cn.alsano.ime.core.ImeGraph
import app.ime.Language
import cn.alsano.ime.core.LicenseOptions
import cn.alsano.ime.core.OutputEncoding
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.keyboard.model.KeySpec
import kotlinx.serialization.DeserializationStrategy
import java.io.File

class AccessibilityDelegate : () -> Any? {
    /**
     * Selects the branch in invoke; values 0 to 16 have their own branch and every other value
     * falls through to the deserialization branch.
     */
    @JvmField
    val kind: Int

    @JvmField
    val context: Any?

    @JvmField
    val callback: Any?

    @JvmField
    val branch: Any?

    constructor(decoder: MovesdlDecoder, context: Context, onNavigate: R2.c_2) {
        // This constructor always yields kind 3: the decoder goes into context, the Android
        // Context into callback and the navigation callback into branch, matching the casts in
        // branch 3.
        this.kind = 3
        this.context = decoder
        this.callback = context
        this.branch = onNavigate
    }

    /**
     * Puts the state into context and the first two values into branch and callback; this layout
     * suits branches such as 0, 2 and 8 that read a MutableState from context.
     */
    constructor(first: Any?, second: Any?, state: MutableState<*>, kind: Int) {
        this.kind = kind
        this.branch = first
        this.callback = second
        this.context = state
    }

    /**
     * Branch still gets the first value, but second goes to context and third to callback; a
     * caller must choose the overload whose order matches the casts of the target branch.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.branch = first
        this.context = second
        this.callback = third
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (kind) {
            // The flag state is set to false before the current text is passed on, so the callback
            // already sees it as false.
            0 -> {
                (context as MutableState<Any?>).value = false
                val str = (callback as MutableState<String>).value
                (branch as R2.c_2).b(str)
                Unit
            }
            1 -> {
                val ctx = callback as Context
                val intent = Intent("android.intent.action.SEND")
                intent.setType("text/plain")
                // Branch supplies the subject and context the body; either may be null.
                intent.putExtra("android.intent.extra.SUBJECT", branch as String?)
                intent.putExtra("android.intent.extra.TEXT", context as String?)
                // A missing activity or other failure from startActivity is swallowed by
                // runCatching, so the share does nothing instead of crashing.
                runCatching { ctx.startActivity(Intent.createChooser(intent, null)) }
                Unit
            }
            2 -> {
                val ctx = branch as Context
                // File.delete returns false rather than throwing when a file is absent, so the
                // flag reset and the toast still follow when there is no log.
                File(File(ctx.filesDir, "logs"), "crash.log").delete()
                File(File(ctx.filesDir, "logs"), "crash.log.1").delete()
                (context as MutableState<Any?>).value = false
                Toast.makeText(ctx, callback as String?, 0).show()
                Unit
            }
            3 -> {
                val step = context as MovesdlDecoder
                val ctx = callback as Context
                // The decoder's runtime type chooses the action: a KeyActionMap opens the system
                // input-method settings, a HoverHelper shows the keyboard picker, and any other
                // type is routed to the callback as ActionKind.KEYBOARDS.
                if (step is KeyActionMap) {
                    runCatching { ctx.startActivity(Intent("android.settings.INPUT_METHOD_SETTINGS")) }
                } else if (step is HoverHelper) {
                    val systemService = ctx.getSystemService("input_method")
                    (systemService as InputMethodManager).showInputMethodPicker()
                } else {
                    (branch as R2.c_2).b(ActionKind.KEYBOARDS)
                }
                Unit
            }
            4 -> {
                (branch as (VoiceDurationPack, String?) -> Any?).invoke(context as VoiceDurationPack, callback as String?)
                Unit
            }
            5 -> {
                val encoding = callback as OutputEncoding
                val str2 = (context as MutableState<String>).value
                // Blank or empty text copies nothing and shows no toast.
                if (!str2.isBlank()) {
                    // Convert the text into the selected encoding; keep it unchanged if conversion fails
                    val str = runCatching {
                        // Ordinal 0 keeps the text; 1 to 3 call the native converters, and a null
                        // result falls back to the original. Any exception, the one from the else
                        // branch included, is caught by runCatching, and getOrDefault then also
                        // returns the original text.
                        when (encoding.ordinal) {
                            0 -> str2
                            1 -> NativeBridge.nativeMvfToGb2010(str2) ?: str2
                            2 -> NativeBridge.nativeMvfToAndroid(str2) ?: str2
                            3 -> NativeBridge.nativeMvfFromUnicode(str2) ?: str2
                            else -> throw NoWhenBranchMatchedException()
                        }
                    }.getOrDefault(str2)
                    val ctx = branch as Context
                    val systemService = ctx.getSystemService("clipboard")
                    (systemService as ClipboardManager).setPrimaryClip(ClipData.newPlainText("mongol", str))
                    val string = ctx.getString(R.string.copied)
                    Toast.makeText(ctx, string, 0).show()
                }
                Unit
            }
            6 -> {
                val syncDevice = branch as SyncDevice
                val name = syncDevice.name
                // A blank name falls back to the model: name " " with model "abc" gives label
                // "abc".
                val label = if (name.isBlank()) syncDevice.model else name
                (context as MutableState<Any?>).value = label
                (callback as MutableState<Any?>).value = syncDevice
                Unit
            }
            7 -> {
                val defaults = LicenseOptions.defaults
                // Always passes LicenseOptions.defaults, so this reload never uses options
                // supplied by the caller.
                DeviceLicenseUi.reloadLicense(branch as ImeGraph, context as MutableState<*>, callback as MutableState<*>, defaults)
                Unit
            }
            // Same as kind 0 except that the string comes straight from callback rather than from
            // a state.
            8 -> {
                (context as MutableState<Any?>).value = false
                (branch as R2.c_2).b(callback as String?)
                Unit
            }
            9 -> {
                (context as MutableState<Any?>).value = null
                val translateHistory = branch as TranslateHistory
                val translateRecord = callback as TranslateRecord
                val records = translateHistory.records
                val list = ArrayList<TranslateRecord>()
                for (item in records.value) {
                    // A record is dropped only when all five fields equal the target's, so every
                    // copy of it goes too: records A, B, A with target A leave just B.
                    if (item.at == translateRecord.at && item.from == translateRecord.from &&
                        item.to == translateRecord.to && item.source == translateRecord.source &&
                        item.target == translateRecord.target
                    ) {
                        continue
                    }
                    list.add(item)
                }
                // The state is replaced first and the same list is then persisted, so memory and
                // storage hold the same filtered records.
                records.value = list
                translateHistory.saveRecords(list)
                Unit
            }
            10 -> {
                val converter = context as TextConverter
                // The converted text is handed on with true before speech recognition is stopped.
                val text = converter.convert(converter.input as String)
                (branch as SearchInputHandler).invoke(text, true)
                SpeechRecognizerController.stop(callback as SpeechRecognizerController)
                Unit
            }
            11 -> {
                (branch as ImeController).commitKey(context as KeySpec, callback as String)
                Unit
            }
            12 -> {
                (branch as ImeController).handleAction(context as String, callback as DeferredAction)
                Unit
            }
            13 -> {
                val imeController = branch as ImeController
                val candidateState = context as CandidateState
                // Identity, not equality, is compared: if the controller has since moved to
                // another CandidateState, these candidates are not applied.
                if (imeController.candidateState === candidateState) {
                    ImeController.applyCandidates(imeController, candidateState)
                    val current = imeController.graph.language.current()
                    // Callback holds a language captured earlier; the listener fires only when the
                    // current language differs from it and the switch notice setting is enabled.
                    if ((callback as String?) != current) {
                        if (imeController.graph.config.switchNotice.isEnabled()) {
                            imeController.languageListener?.invoke()
                        }
                    }
                }
                Unit
            }
            14 -> {
                val code = (context as Language).code
                val keyboardActions = branch as KeyboardActions
                val imeController = keyboardActions.controller
                val job = imeController.pendingJob
                // The OCR language is updated only when pendingJob is null or its b() returns
                // false.
                if (job == null || !job.b()) {
                    val language = Language.fromCode(code)
                    if (language != null && language.supportsOcr) {
                        var string = imeController.graph.settings.prefs.getString("ocr_language", null)
                        // A stored value that Language.isKnown rejects counts as unset, and unset
                        // compares as an empty string, so any OCR-capable code then triggers a
                        // reset.
                        if (string != null && !Language.isKnown(string)) {
                            string = null
                        }
                        if ((string ?: "") != code) {
                            // OCR is reset before the new code is saved, and the code is stored
                            // trimmed.
                            imeController.resetOcr()
                            imeController.graph.settings.prefs.edit().putString("ocr_language", code.trim()).apply()
                        }
                    }
                }
                // The AI panel is cleared and refreshed in every case, even when the OCR step is
                // skipped.
                val aiPanelView = callback as AiPanelView
                aiPanelView.text = ""
                aiPanelView.result = null
                aiPanelView.error = null
                aiPanelView.refresh()
                Unit
            }
            15 -> {
                val code = (branch as Language).code
                TranslateHelper.selectLanguage(context as KeyboardActions, callback as TranslateHelper, code, null)
                Unit
            }
            16 -> {
                val code = (context as Lang).code
                val keyboardActions = branch as KeyboardActions
                val imeController = keyboardActions.controller
                // Saves the trimmed code as the translation target, then reloads the controller's
                // helper if it has one, and also the helper passed in.
                imeController.graph.settings.prefs.edit().putString("translate_target", code.trim()).apply()
                imeController.translateHelper?.reload()
                (callback as TranslateHelper).reload()
                Unit
            }
            else -> {
                // Any kind not listed above lands here. A nullable descriptor always decodes a
                // value; otherwise decodeNotNullMark decides between decodeNull and decoding, with
                // callback passed in as the previous value.
                val strategy = context as DeserializationStrategy<Any?>
                val nullable = strategy.descriptor.isNullable
                val decoder = branch as p3.g0_2
                if (!nullable && !decoder.decodeNotNullMark()) decoder.decodeNull() else decoder.decodeSerializableValue(strategy, callback)
            }
        }
    }
}
