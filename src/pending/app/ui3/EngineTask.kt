/*
 * Packs a Long, two untyped values and a kind into one callback. Its invoke casts the argument and
 * both values to the types that kind needs. Kinds 0 to 5 each do one job: schedule a speech
 * timeout, draw vertical text lines, call the native trace, page and attach bridges, or query page
 * rows. Any other kind swaps in a new dictionary session. A value of the wrong type makes its cast
 * throw ClassCastException.
 */
package app.ui3

import android.graphics.Paint
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import app.offline.MultiCaseAction
import app.compose.VerticalTextLayout
import app.engine.session.ChineseInputSession
import ime.session.ImeController
import app.engine.session.PageHandle
import app.engine.session.PageKey
import app.engine.session.SelectionFreeToken
import app.engine.session.TracePublishSyllablesAction
import app.ime.Language
import app.ime.TextLayoutUtils
import cn.alsano.ime.engine.NativeChineseInputBridge
import cn.alsano.ime.engine.NativeOwnerBridge

class EngineTask : BackspaceListener {
    @JvmField
    val handle: Long

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val kind: Int

    /**
     * The three constructors differ only in where handle sits in the parameter list; all of them
     * store the same four fields.
     */
    constructor(handle: Long, first: Any?, second: Any?, kind: Int) {
        this.handle = handle
        this.first = first
        this.second = second
        this.kind = kind
    }

    constructor(first: Any?, handle: Long, second: Any?, kind: Int) {
        this.handle = handle
        this.first = first
        this.second = second
        this.kind = kind
    }

    constructor(first: Any?, second: Any?, handle: Long, kind: Int) {
        this.handle = handle
        this.first = first
        this.second = second
        this.kind = kind
    }

    override fun invoke(p1: Any?): Any {
        when (kind) {
                0 -> {
                    val msg = p1 as String
                    val act = first as PhraseEditHandler2
                    val owner = second as SpeechRecognizerController
                    // The handle goes to scheduleTimeout unchanged, together with a
                    // ClearStateAction built from the message and both values.
                    owner.scheduleTimeout(handle, ClearStateAction(act, msg, owner, 0))
                }
                1 -> {
                    val canvas = p1 as Canvas
                    val paint = first as Paint
                    // For this kind the handle carries a packed Compose color value, which is
                    // converted to ARGB for the Android Paint.
                    paint.color = Color(handle.toULong()).toArgb()
                    val fontMetrics = paint.fontMetrics
                    val layout = second as VerticalTextLayout
                    // Centers the text along the box: a box of 100 and text of 60 give top 20;
                    // text longer than the box clamps to 0, so the lines start at the edge.
                    val top = (layout.boxLength - layout.textLength).coerceAtLeast(0.0f) / 2.0f
                    layout.lines.forEachIndexed { index, line ->
                        val offset = TextLayoutUtils.lineOffset(0.0f, index, layout.lineSpacing)
                        // save and restore bracket each line so the translate and the 90° rotation
                        // do not build up from one line to the next.
                        canvas.nativeCanvas.save()
                        canvas.nativeCanvas.translate(TextLayoutUtils.baselineX(offset, fontMetrics.ascent, fontMetrics.descent), top)
                        canvas.nativeCanvas.rotate(90.0f)
                        canvas.nativeCanvas.drawText(line as String, 0.0f, 0.0f, paint)
                        canvas.nativeCanvas.restore()
                    }
                }
                2 -> {
                    val nativeHandle = handle
                    val time = p1 as Long
                    return SelectionFreeToken(NativeOwnerBridge.traceSelect(nativeHandle, time, first as String, second as String))
                }
                3 -> {
                    val nativeHandle = handle
                    val time = p1 as Long
                    val page = (first as PageHandle).handle
                    return page.use(TracePublishSyllablesAction(nativeHandle, time, second as IntArray)) as Boolean
                }
                4 -> {
                    val revision = p1 as Long
                    val session = first as ChineseInputSession
                    val packDir = second as String
                    // Throws IllegalArgumentException if the session's model name differs from the
                    // given directory, so nothing is attached on a mismatch.
                    require(session.modelName == packDir) { "Chinese input belongs to a different pack generation" }
                    NativeChineseInputBridge.attachToEngine(revision, handle)
                }
                5 -> {
                    val from = p1 as Long
                    val fromDataHandle = (first as PageKey).index
                    val toHandle = (second as PageKey).index
                    return NativeOwnerBridge.pageRowSame(handle, fromDataHandle, from, toHandle)
                }
                else -> {
                    val candidates = p1 as ChineseInputSession
                    val controller = first as ImeController
                    val lang = second as Language
                    // Nothing happens unless the controller still treats this language and handle
                    // as current.
                    if (controller.isCurrentLanguage(lang, handle)) {
                        val nativeHandle = MultiCaseAction(12, candidates)
                        val native2 = candidates.handle.use(nativeHandle) as ChineseInputSession
                        val oldDict = controller.activeDict
                        // The new session is installed before the engine check below, so
                        // flushPendingActions sees it.
                        controller.activeDict = native2
                        controller.dictLoaded = true
                        controller.engineName = native2.modelName
                        try {
                            // If the dictionary loader now returns a different engine for this
                            // language, the active engine is dropped and detached from the
                            // session; otherwise a Chinese session only refreshes its candidates.
                            if (controller.activeEngine != null && controller.graph.dictLoader.forLanguage(lang.code) !== controller.activeEngine) {
                                controller.activeEngine = null
                                controller.session.attachEngine(null)
                            } else if (controller.session.language == Language.ZH) {
                                controller.session.refreshCandidates()
                            }
                            controller.flushPendingActions()
                        } finally {
                            // Runs even when the checks or the flush throw, so the replaced
                            // dictionary, if there is one, is closed in every case.
                            oldDict?.close()
                        }
                    }
                }
        }
        // Kinds 0, 1 and 4 and the swap branch return Unit.
        return Unit
    }
}
