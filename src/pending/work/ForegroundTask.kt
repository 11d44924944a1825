/*
 * Packs fourteen unrelated UI and work actions into one zero-argument callback that stores four
 * untyped slots plus a case number. invoke() branches on caseIndex, casts each slot to the type
 * that branch expects and runs the action, so callers must fill the slots in the layout of the
 * chosen case. Most branches return Unit, while case 0 returns null. A slot of the wrong type
 * fails with a cast exception only when invoke() runs.
 */
package work

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.LinearLayout
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.work.impl.foreground.SystemForegroundService
import app.bridge.AppLogger
import app.bridge.AppUiHelpers
import app.bridge.ForegroundInfo
import app.ime.AsrConfig
import app.ime.BackupItem
import app.ime.Checks
import app.ui5.ComposeUiUtils
import app.ime.DialectOption
import app.ime.FilterMode
import app.ime.ForegroundIntents
import app.ime.HanjaHandler
import ime.session.ImeComponents
import ime.session.KeyboardActions
import app.ime.Language
import app.ime.LanguageEngine
import app.ime.LatinDictionary
import app.ime.ListReorder
import app.ui3.LoadBackupsTask
import app.ui.Processor
import app.ime.ServiceCompat
import app.ime.SessionState
import app.ime.SymbolScreens
import app.ime.ToggleState
import ai.panel.TranslateBar
import app.translate.ui.TranslateScreens
import ai.panel.VoiceSession
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

// Shared callback; caseIndex selects which action invoke() performs.
class ForegroundTask(val dependencies: Any?, val payload: Any?, val state: Any?, val context: Any?, val caseIndex: Int) : () -> Any? {
    /**
     * Delegates to the primary constructor with each argument in the slot of the same name. This
     * lets callers that hold a LanguageEngine, a Context and a MutableState pass them with static
     * types.
     */
    constructor(settings: LanguageEngine, context: Context, payload: Any?, state: MutableState<*>?, caseIndex: Int) : this(settings, payload, state, context, caseIndex)

    /**
     * Any caseIndex outside 0 to 13, negative values included, falls through to the dialect branch
     * at the end.
     */
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            val chatTask = dependencies as ChatTask
            val workUuid = payload as UUID
            val info = state as ForegroundInfo
            val appContext = context as Context
            val uuidString = workUuid.toString()
            val workSpec = chatTask.workSpecDao.getWorkSpec(uuidString)
            // Fails when the work spec no longer exists or has already finished.
            if (workSpec == null || Checks.isFinished(workSpec.state)) throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
            val processor = chatTask.processor
            // Holding processor.lock keeps the move between the enqueued and foreground maps, and
            // the wake-lock setup, in step with other users of that lock.
            synchronized(processor.lock) {
                AppLogger.get().log(Processor.TAG, "Moving WorkSpec ($uuidString) to the foreground")
                // The service is started only when this id was still in enqueuedWorkers. A second
                // call for the same id finds nothing and skips that step, but still sends the
                // notify intent below.
                val removed = processor.enqueuedWorkers.remove(uuidString)
                if (removed != null) {
                    // The wake lock is created and acquired only once, while processor.wakeLock is
                    // null. Later moves reuse it.
                    if (processor.wakeLock == null) {
                        val wakeLock = AccessibilityDelegate.newWakeLock(processor.context, "ProcessorForegroundLck")
                        processor.wakeLock = wakeLock
                        wakeLock.acquire()
                    }
                    processor.foregroundWorkers[uuidString] = removed
                    val serviceIntent = ForegroundIntents.startForegroundIntent(processor.context, TranslateScreens.toRectF(removed.workSpec), info)
                    val c = processor.context
                    // From API 26, a service started while the app is in the background must go
                    // through the foreground-service start path.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ServiceCompat.startForegroundService(c, serviceIntent)
                    } else {
                        c.startService(serviceIntent)
                    }
                }
            }
            val generationId = TranslateScreens.toRectF(workSpec)
            val tag = ForegroundIntents.TAG
            // Sends ACTION_NOTIFY with the notification and the id and generation taken from the
            // work spec.
            appContext.startService(Intent(appContext, SystemForegroundService::class.java).apply {
                action = "ACTION_NOTIFY"
                putExtra("KEY_NOTIFICATION_ID", info.notificationId)
                putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.foregroundServiceType)
                putExtra("KEY_NOTIFICATION", info.notification)
                putExtra("KEY_WORKSPEC_ID", generationId.workSpecId)
                putExtra("KEY_GENERATION", generationId.generation)
            })
            null
        }
        1 -> {
            val enabled = (dependencies as ToggleState).enabled
            // Enabled with a true state runs the payload callback. Disabled clears the context
            // state. Enabled with a false state does nothing.
            if (enabled && (state as MutableState<*>).value as Boolean) (payload as Function0<*>).invoke()
            else if (!enabled) (context as MutableState<Any?>).value = null
            Unit
        }
        2 -> {
            val language = (payload as MutableState<*>).value as String?
            val style = (state as MutableState<*>).value as String?
            val persona = ((context as MutableState<*>).value as String).takeIf { !it.isBlank() }
            (dependencies as (Any?, Any?, Any?) -> Any?).invoke(language, style, persona)
            Unit
        }
        3 -> {
            val settings = (dependencies as LanguageEngine).settings
            // These two keys survive the reset and every other preference is removed.
            val preserved = setOf("privacy_accepted", "onboarding_completed")
            val flags = settings.prefs
            val editor = flags.edit()
            flags.all.keys.forEach { if (it !in preserved) editor.remove(it) }
            // apply() commits in memory at once and writes to disk in the background.
            editor.apply()
            (state as MutableState<Boolean>).value = false
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context as Context, payload as String, 0).show()
            Unit
        }
        4 -> {
            // When the stored name matches no BackupItem, or is null, nothing is saved and the
            // session index stays unchanged.
            val item = BackupItem.entries.firstOrNull { it.name == (payload as MutableState<*>).value as String? }
            if (item != null) {
                (dependencies as LanguageEngine).settings.saveKeyboard(item)
                val imeContext = context as Context
                ComposeUiUtils.registerInputSubtype(imeContext, ImeComponents.getImeComponent(imeContext), item.code)
                AppUiHelpers.setIndex(state as SessionState, 4)
            }
            Unit
        }
        5 -> {
            (dependencies as LanguageEngine).settings.prefs.edit().putString("ui_language", payload as String?).apply()
            (state as Function0<*>).invoke()
            (context as Context).let { activity -> if (activity is Activity) activity.recreate() }
            Unit
        }
        6 -> {
            val draggedIndex = state as MutableState<Any?>
            val startIndex = (draggedIndex.value as Number).toInt()
            val currentHeight = context as MutableState<Any?>
            // Turns the accumulated drag offset into a target row, using the row heights in the
            // FloatArray.
            val visibleRowIndex = ListReorder.findVisibleRowIndex((currentHeight.value as Number).toFloat(), startIndex, dependencies as FloatArray)
            // Drag state is reset before the move callback, so the callback sees no drag in
            // progress.
            draggedIndex.value = -1
            currentHeight.value = 0.0f
            // For example, a drag from row 2 to row 4 calls the callback with (2, 4). A start of
            // -1, a target of -1 or a drop on the start row calls nothing.
            if (startIndex >= 0 && visibleRowIndex >= 0 && startIndex != visibleRowIndex) (payload as (Any?, Any?) -> Any?).invoke(startIndex, visibleRowIndex)
            Unit
        }
        7 -> {
            val symbols = dependencies as List<*>
            SymbolScreens.saveSymbols(payload as LanguageEngine, state as Language, symbols, context as MutableState<*>, symbols)
            Unit
        }
        8 -> {
            val loadTask = LoadBackupsTask(null, state as MutableState<*>, payload as LanguageEngine, context as Context)
            (dependencies as CoroutineScope).launch(block = loadTask)
            Unit
        }
        9 -> {
            (dependencies as LanguageEngine).settings.saveToolbarItems((payload as MutableState<*>).value as List<*>)
            (state as MutableState<Any?>).value = null
            (context as MutableState<Any?>).value = null
            Unit
        }
        10 -> {
            val initial = dependencies as MutableState<Any?>
            // Uses the kept initial list if there is one, otherwise the toolbar items from the
            // AsrConfig.
            val source = initial.value as List<*>? ?: ((payload as MutableState<*>).value as AsrConfig).toolbarItems
            (state as MutableState<Any?>).value = source
            (context as MutableState<Any?>).value = null
            initial.value = null
            Unit
        }
        11 -> {
            val newLanguage = payload as String?
            val currentLanguage = dependencies as String?
            if (currentLanguage != newLanguage) {
                val settings = (state as LanguageEngine).settings
                // Stores the dependencies value, not the payload, under ui_language.
                settings.prefs.edit().putString("ui_language", currentLanguage).apply()
                (context as Context).let { activity -> if (activity is Activity) activity.recreate() }
            }
            Unit
        }
        12 -> {
            val hanjaHandler = dependencies as HanjaHandler
            hanjaHandler.candidateBar?.stopRecording()
            hanjaHandler.candidateBar = null
            // The pending request is cleared only when it is the same object as the payload, so a
            // newer request is left in place.
            if (hanjaHandler.pendingRequest === payload) hanjaHandler.pendingRequest = null
            (state as VoiceSession).reportError(0, context as String?)
            Unit
        }
        13 -> {
            val translateBar = dependencies as TranslateBar
            val sourceLangLabel = translateBar.sourceCode
            val languageLabels = context as Ref.ObjectRef<*>
            // Both lists share one labels reference. FilterMode gets index 0 for the source list
            // and 1 for the target list.
            translateBar.populateLanguages(payload as LinearLayout, sourceLangLabel, FilterMode(translateBar, languageLabels, 0))
            val targetCode = translateBar.targetCode
            translateBar.populateLanguages(state as LinearLayout, targetCode, FilterMode(translateBar, languageLabels, 1))
            Unit
        }
        else -> {
            // The language code is passed as the layout name together with the chosen
            // DialectOption.
            val layoutName = (dependencies as Language).code
            LatinDictionary.applyDialect(state as KeyboardActions, context as LatinDictionary, layoutName, payload as DialectOption)
            Unit
        }
    }
}
