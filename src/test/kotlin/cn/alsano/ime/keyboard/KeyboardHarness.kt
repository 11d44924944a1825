package cn.alsano.ime.keyboard

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.view.inputmethod.InputMethodSubtype
import android.widget.EditText
import ime.bar.CandidateBar
import ime.bar.KeyboardView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/**
 * The host's part in the tests: binds ImeService to a text editText the way the system does and taps
 * keys on its KeyboardView at their positions.
 */
class KeyboardHarness(configure: EditText.() -> Unit = {}) {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val editText = EditText(activity).apply(configure).also { activity.setContentView(it) }
    private val serviceController = Robolectric.buildService(ImeService::class.java).create()
    val service: ImeService = serviceController.get()
    val controller get() = service.controller
    val input = service.onCreateInputMethodInterface() as InputMethod
    val info = EditorInfo().apply { packageName = activity.packageName; fieldId = editText.id }
    val view: View
    /** The window's width, in px, for [layout]. */
    var width = 1080

    init {
        input.startInput(editText.onCreateInputConnection(info), info)
        // What the system's window does when it shows the keyboard.
        view = service.onCreateInputView()
        service.setInputView(view)
        service.onStartInputView(info, false)
        service.onWindowShown()
        layout()
        awaitEngine()
    }

    val keys: KeyboardView get() = controller.keyboardView!!
    val bar: CandidateBar get() = controller.candidateBar!!
    val text: String get() = editText.text.toString()
    val candidates: List<String> get() = bar.layoutState.candidates.map { it.word }
    val keyLabels: List<String> get() = keys.touchHits.map { label(it.key) }

    /** The system switching the keyboard's subtype to [lang]. */
    fun switchTo(lang: String) {
        input.changeInputMethodSubtype(InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeExtraValue("lang=$lang").build())
        layout()
        awaitEngine()
    }

    /** Taps each space-separated key: ⇧ ⌫ ␣ ⏎ 🌐, a layer label, #n the n-th candidate, else a key's text. */
    fun type(keys: String) {
        for (key in keys.split(' ').filter { it.isNotEmpty() }) {
            tap(key)
            settle()
            reportSelection()
            layout()
        }
    }

    private var lastSelection = 0 to 0

    /** What the system does after an edit: reports the field's selection and composing region. */
    fun reportSelection() {
        val start = editText.selectionStart
        val end = editText.selectionEnd
        val composingStart = android.view.inputmethod.BaseInputConnection.getComposingSpanStart(editText.text)
        val composingEnd = android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(editText.text)
        if ((start to end) == lastSelection) return
        service.onUpdateSelection(lastSelection.first, lastSelection.second, start, end, composingStart, composingEnd)
        lastSelection = start to end
        settle()
    }

    fun tap(key: String) {
        if (key.startsWith("#")) {
            val hit = bar.candidateHits[key.substring(1).toInt() - 1]
            val rect = bar.candidateRect(hit)
            touch(bar, rect.centerX(), rect.centerY())
            return
        }
        val hit = keys.touchHits.first { label(it.key) == key }
        touch(keys, hit.bounds.centerX(), hit.bounds.centerY())
    }

    /** Taps the bar's tool for [action] (voice, translate, AI …), in its slot among the shown tools. */
    fun tapTool(action: ime.bar.SurfaceAction) {
        val tools = bar.visibleTools()
        val slot = tools.indexOfFirst { bar.layoutState.tools[it].action == action }
        check(slot >= 0) { "no $action tool shown: ${bar.layoutState.tools.map { it.action }}" }
        val rect = bar.toolSlotRect(slot, tools.size)
        touch(bar, rect.centerX(), rect.centerY())
        settle()
        layout()
    }

    /** Waits (at most [seconds]) for [done], while the main looper runs what the network threads post. */
    fun await(seconds: Int = 10, done: () -> Boolean) {
        repeat(seconds * 50) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
        check(done()) { "timed out" }
    }

    /** The user selecting [start]..[end] of the field's text; the system reports it. */
    fun select(start: Int, end: Int) {
        editText.setSelection(start, end)
        reportSelection()
    }

    /** Holds [key] down for [holdMs], slides the finger through the offsets [dx], and lifts it. */
    fun hold(key: String, holdMs: Long, vararg dx: Float) {
        val hit = keys.touchHits.first { label(it.key) == key }
        val x = hit.bounds.centerX()
        val y = hit.bounds.centerY()
        val time = SystemClock.uptimeMillis()
        keys.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The view is in no window here, so its posted long-press task waits; it runs as the
        // window's handler would run it once the delay has passed.
        if (holdMs >= keys.longPressDelay) keys.longPressTasks[0]?.run()
        for (offset in dx) keys.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + offset, y, 0))
        val end = x + (dx.lastOrNull() ?: 0f)
        keys.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0))
        settle()
    }

    private fun touch(target: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        target.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun label(spec: cn.alsano.ime.keyboard.model.KeySpec) = when (spec.type.name) {
        "SHIFT" -> "⇧"
        "BACKSPACE" -> "⌫"
        "SPACE" -> "␣"
        "ENTER" -> "⏎"
        "GLOBE" -> "🌐"
        else -> spec.getDisplayLabel()
    }

    /** Lets the candidate lookup of the last key finish. */
    fun settle() {
        repeat(100) {
            ShadowLooper.idleMainLooper()
            if (controller.session.candidateJob?.isActive != true) return
            Thread.sleep(30)
        }
    }

    /** Waits for the language's engine; time passes on the main looper, so retries run. */
    private fun awaitEngine() {
        repeat(300) {
            ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (controller.dictLoaded && controller.warmupRunning.not()) return
            Thread.sleep(30)
        }
        error("engine of ${controller.currentLanguage} not loaded: pending=${controller.engineLoadFailures} running=${controller.warmupRunning} flow=${controller.engineRetryJob} warm=${controller.warmupJob}")
    }

    fun layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, width, view.measuredHeight)
    }

    /** The editText's text with the cursor at [cursor] (default: its end), as if the user put it there. */
    fun setText(value: String, cursor: Int = value.length) {
        editText.setText(value)
        editText.setSelection(cursor)
        service.onUpdateSelection(lastSelection.first, lastSelection.second, cursor, cursor, -1, -1)
        lastSelection = cursor to cursor
        ShadowLooper.idleMainLooper()
    }

    fun destroy() = serviceController.destroy()
}
