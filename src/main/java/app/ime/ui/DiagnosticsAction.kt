/*
 * Implements a no-argument callback with two behaviours, chosen by a kind code that each secondary
 * constructor fixes. Kind 0 opens an update download link in a viewer; once opening has failed, it
 * copies the link to the clipboard instead, then either runs a supplied action or clears a dialog
 * state. Kind 1 builds a plain-text diagnostics report from a settings snapshot, build values and
 * stored crash logs, and offers it through a share chooser. The generic fields hold different
 * objects per kind, so each branch casts them back.
 */
package app.ime.ui

import androidx.compose.runtime.MutableState
import app.ime.ImeSettingsSnapshot
import app.ime.Language
import app.ime.LanguageEngine
import app.ui3.SettingsPrefSetter
import app.support.CrashReporter
import app.update.ToggleState
import cn.alsano.ime.core.update.UpdateChecker.AndroidVersion
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.Locale

class DiagnosticsAction private constructor(
    val kind: Int,
    val context: Context,
    val version: Any?,
    val info: Any?,
    val shell: MutableState<Boolean>,
    val directory: MutableState<Any?>,
    val data: Any?
) : () -> Unit {

    /**
     * Kind 0 wiring puts the toggle in info, the failure flag in shell, the dialog state in
     * directory and the action in data.
     */
    constructor(context: Context, version: AndroidVersion, shell: ToggleState, action: () -> Unit, failed: MutableState<Boolean>, dialog: MutableState<Any?>) : this(
        0, context, version, shell, failed, dialog, action
    )

    /**
     * Kind 1 wiring puts the engine in version, the version string in info, the crash flag in
     * shell, the snapshot state in directory and the subject in data.
     */
    constructor(state: MutableState<Boolean>, version: MutableState<Any?>, listener: LanguageEngine, context: Context, versionString: String, subject: String) : this(
        1, context, listener, versionString, state, version, subject
    )

    override fun invoke() {
        when (kind) {
            0 -> {
                val busy = shell.value
                val toggle = info as ToggleState
                val version = this.version as AndroidVersion
                val cond = toggle.enabled

                // The flag is set below when opening the link fails, so the next invocation takes
                // this clipboard path instead of retrying the viewer.
                if (busy) {
                    val manager = context.getSystemService(ClipboardManager::class.java)
                    manager?.setPrimaryClip(ClipData.newPlainText("Ezen Type", version.downloadUrl))
                    @Suppress("UNCHECKED_CAST")
                    if (cond) (data as () -> Unit).invoke() else directory.value = null
                } else {
                    // The dialog state is cleared only after the activity starts; on failure it
                    // stays as it was and only the flag changes.
                    try {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(version.downloadUrl))
                        context.startActivity(intent)
                        if (!cond) directory.value = null
                    } catch (e1: ActivityNotFoundException) {
                        shell.value = true
                    } catch (e2: SecurityException) {
                        shell.value = true
                    }
                }
            }
            else -> {
                // The flag in shell records whether any crash log text exists; a blank log counts
                // as none.
                val crashLog = CrashReporter.readAllLogs(context)
                val hasCrash = !crashLog.isBlank()
                shell.value = hasCrash

                val fileList = directory.value
                val snapshot = fileList as ImeSettingsSnapshot
                val current = snapshot.currentLanguage
                val currentCode = current.code

                // Enabled languages list
                val suffix = { language: Language -> language.code }
                // For example, codes en and de give "en,de".
                val enabledCount = snapshot.enabledLanguages.joinToString(",", transform = suffix)

                // All available packs info
                val engine = version as LanguageEngine
                val allLanguages = Language.all
                val indexerFactory = SettingsPrefSetter(engine, 17)
                // Each language is turned into a label by a SettingsPrefSetter built over the
                // engine, and the labels are joined with single spaces.
                val languages = allLanguages.joinToString(" ") { indexerFactory(it) as CharSequence }

                // System info lines
                val appLine = "Ezen Type Android " + (info as String)
                val deviceLine = "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT}) · ${Build.MANUFACTURER} ${Build.MODEL}"

                // Preference lines
                val languageLine = "ui=${snapshot.uiLanguage} current=$currentCode enabled=$enabledCount"
                val packsLine = "packs: $languages"
                val lower = snapshot.candidateTextScale.name.lowercase(Locale.ROOT)

                val theme = snapshot.theme
                val skin = snapshot.skin
                val baseDp = snapshot.keyboardRowBaseDp
                val themeLine = "theme=$theme skin=$skin row=${baseDp}dp scale=$lower"

                // Written in hexadecimal after a 0x prefix, so flags 10 become 0xa.
                val recallHex = snapshot.recallFlags.toString(16)
                val learning = snapshot.learningEnabled
                val phraseOn = snapshot.phraseInComplete
                val learningLine = "learning=$learning phrase=$phraseOn recall=0x$recallHex"

                val signedIn = engine.accountStore.isLoggedIn
                val offlineMode = snapshot.offlineMode
                val syncLine = "offline=$offlineMode signedIn=$signedIn syncClip=${snapshot.syncClipboard} syncPhrases=${snapshot.syncPhrases} syncLexicon=${snapshot.syncLexicon}"

                val report = "$appLine\n$deviceLine\n$languageLine\n$packsLine\n$themeLine\n$learningLine\n$syncLine\n"
                // Drops the final newline so an appended crash log follows exactly one blank line.
                val final = report.trimEnd()
                val craslog = crashLog.trim()

                // Only a non-empty trimmed log is appended, and the result keeps just its last
                // 100000 characters, so an oversize text is cut from the front.
                val finalText = if (craslog.length != 0) "$final\n\n$craslog".takeLast(100000) else final
                val action = Intent("android.intent.action.SEND")
                action.setType("text/plain")
                action.putExtra("android.intent.extra.SUBJECT", data as String)
                action.putExtra("android.intent.extra.TEXT", finalText)

                // Any exception from creating or starting the chooser is caught and discarded.
                runCatching {
                    val chooser = Intent.createChooser(action, null)
                    context.startActivity(chooser)
                }
            }
        }
    }
}
