/*
 * Bundles eight unrelated one-argument actions into one function object, chosen by kind, with
 * three untyped slots whose meaning differs per kind. The actions launch a page load, set button
 * semantics, add lazy list items, clear an in-flight pack load, trace or run native calls, and
 * parse one field of a Chinese composition. p1 and each slot must match the types its kind casts
 * to, or invoke throws ClassCastException.
 */
package app.ui3

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import app.engine.session.ChineseSpan
import app.engine.session.CompositionReader
import app.engine.session.EditType
import app.engine.session.NativeOwnerHandle
import app.engine.session.SpanKind
import app.ime.LanguageEngine
import app.pack.PackLoader
import cn.alsano.ime.engine.NativeOwnerBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Shared one-argument callback; [kind] selects which behaviour runs.
 */
class CompositionCallback(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * State goes into first and engine into second, so kind 3 passes engine then state to
     * EngineItemContent.
     */
    constructor(engine: LanguageEngine, state: MutableState<*>, onAction: () -> Unit) :
        this(state, engine, onAction, 3)

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // launch returns at once and its Job is discarded, so the load runs in the
                // background and invoke returns Unit.
                val name = p1 as String
                (first as CoroutineScope).launch(
                    block = PageLoadCoroutine(second as LanguageEngine, name, third as Context)
                )
            }
            1 -> {
                val receiver = p1 as SemanticsPropertyReceiver
                receiver.role = Role.Button
                receiver[SemanticsActions.OnClick] =
                    AccessibilityAction(first as String?, ClickAction(2, second, third))
            }
            2 -> {
                val scope = p1 as LazyListScope
                scope.item(
                    content = composableLambdaInstance(-2116447290, true, LabeledItemContent(first, second, third, 7))
                )
            }
            3 -> {
                val scope = p1 as LazyListScope
                scope.item(
                    content = composableLambdaInstance(114561880, true, EngineItemContent(second, first, 11))
                )
                // Items are added in this order, so the callback item sits between the two engine
                // items, 11 and 12.
                scope.item(
                    content = composableLambdaInstance(-2102336909, true, CallbackItemContent(third, 5))
                )
                scope.item(
                    content = composableLambdaInstance(-1783633073, true, EngineItemContent(second, first, 12))
                )
            }
            4 -> {
                // Completion handler: drop the in-flight entry only if it still belongs to this load.
                val loader = first as PackLoader
                val packId = second as String
                val pending = third
                // Locking the map makes the identity check and the removal one step for any code
                // that locks the same map.
                synchronized(loader.inFlight) {
                    if (loader.inFlight[packId] === pending) {
                        loader.inFlight.remove(packId)
                    }
                }
            }
            5 -> {
                val handle = p1 as Long
                // The EditType is sent as its ordinal, so reordering its entries changes the
                // number the native side receives.
                NativeOwnerBridge.traceEditTail(handle, (first as EditType).ordinal, second as String, third as String)
            }
            6 -> {
                val handle = p1 as Long
                // Only this kind returns a value: whatever the handle's executor yields for the
                // native call.
                return (first as NativeOwnerHandle).executor.run(NativeCall(handle, second, third, 2))
            }
            else -> {
                // Reads one field ("keys" or "spans") of a serialized Chinese composition.
                val name = p1 as String
                val reader = second as CompositionReader
                if (name == "keys") {
                    (first as Ref.ObjectRef<Any?>).element = reader.readString()
                } else {
                    // Any other field name throws rather than being skipped.
                    if (name != "spans") {
                        throw IllegalStateException("Unknown Chinese composition field")
                    }
                    reader.expect('[')
                    val spans = ArrayList<ChineseSpan>()
                    // For "[]" the closing bracket is consumed right away and spans stays empty;
                    // otherwise one object is read per comma-separated element.
                    if (!reader.consume(']')) {
                        do {
                            val start = Ref.ObjectRef<Any?>()
                            val end = Ref.ObjectRef<Any?>()
                            val spanKind = Ref.ObjectRef<Any?>()
                            val text = Ref.ObjectRef<Any?>()
                            reader.readObject(SpanFieldParser(start, reader, end, spanKind, text, 1))
                            // checkNotNull throws IllegalStateException if the parser left start,
                            // end, kind or text unset.
                            spans.add(
                                ChineseSpan(
                                    (checkNotNull(start.element) as Number).toInt(),
                                    (checkNotNull(end.element) as Number).toInt(),
                                    checkNotNull(spanKind.element) as SpanKind,
                                    checkNotNull(text.element) as String,
                                )
                            )
                        } while (reader.consume(','))
                        // The last object must be followed by a closing bracket, not a comma.
                        reader.expect(']')
                    }
                    (third as Ref.ObjectRef<Any?>).element = spans.toList()
                }
            }
        }
        // Every kind except 6 ends here and returns Unit.
        return Unit
    }
}
