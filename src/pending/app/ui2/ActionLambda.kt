/*
 * Packs many unrelated callbacks into one Function1. kind selects the body, target and captured
 * are the values that body closes over, and p1 is cast to whatever the body expects. The bodies
 * cover permission results, lifecycle observers, layer and layout callbacks, engine calls and
 * session cleanup. A mismatched argument makes a cast throw.
 */
package app.ui2

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.selected
import chars.Decoder2
import ime.ui.compose.ImeUiHelpers
import app.engine.session.Converter
import app.engine.session.ModelHandle
import app.engine.session.ModelOpener
import app.engine.session.NativeOwnerHandle
import app.engine.session.PageKey
import app.ime.callback.VoiceCallback
import app.ime.session.VoiceService
import ai.panel.VoiceSession
import ime.session2.InputController
import app.ime.session2.InputTask
import app.ime.voice.VoiceListener
import app.offline.LifecycleDispatcher
import app.ime.CandidateTextScale
import app.support.ItemKey
import app.ime.LanguageEngine
import app.transport.Transport
import app.ui3.ActionPayload
import app.ui3.CaseAction
import app.ui3.ComposableConstants
import app.ui3.ExecuteRequestBlock
import app.ui3.ItemLayoutInfo
import app.ui3.ItemLayoutRegistry
import cn.alsano.ime.engine.NativeOwnerBridge
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.enums.EnumEntries
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

// Each kind is a separate callback body sharing this class.
class ActionLambda(
    val target: Any?,
    val kind: Int,
    val captured: Any?,
) : Function1<Any?, Any?> {

    // The flag only tells this overload apart; it is not stored.
    constructor(kind: Int, captured: Any?, target: Any?, marker: Boolean) : this(target, kind, captured)

    override fun invoke(p1: Any?): Any? {
        when (this.kind) {
            // p1 is the permission result map. A grant clears denied and calls onGranted. An
            // explicit refusal sets denied. A key missing from the map leaves denied false but
            // still calls onDenied.
            0 -> {
                val result = p1 as Map<String, Boolean>
                val permissionGranted = result[this.captured as String]
                val flow = this.target as PermissionFlow
                when (permissionGranted) {
                    true -> {
                        flow.denied.value = false
                        flow.onGranted()
                    }
                    false -> {
                        flow.denied.value = true
                        flow.onDenied()
                    }
                    null -> {
                        flow.denied.value = false
                        flow.onDenied()
                    }
                }
                return Unit
            }
            // Same pattern as EffectLambda: with no activity the result is empty; otherwise the
            // observer is added and returned inside a RemoveObserverResult.
            1 -> {
                val owner = this.captured as ComponentActivity?
                if (owner == null) {
                    return EmptyEffectResult(0)
                }
                val dispatcher = LifecycleDispatcher(2, this.target as PermissionFlow)
                owner.lifecycle.addObserver(dispatcher)
                return RemoveObserverResult(owner, 0, dispatcher)
            }
            // p1 indexes the enum entries, so an out-of-range index throws. The chosen entry's
            // name is written asynchronously through apply().
            2 -> {
                val index = p1 as Int
                val engine = this.target as LanguageEngine
                val value = (this.captured as EnumEntries<CandidateTextScale>)[index]
                engine.scope.preferences.edit().putString("candidate_text_scale", value.name).apply()
                return Unit
            }
            // Both scale axes follow the target state and alpha follows the captured state. For
            // example, values of 0.5 and 1.0 draw the layer at half size and fully opaque.
            3 -> {
                val layer = p1 as GraphicsLayerScope
                val startAmount = this.target as State<Float>
                layer.scaleX = startAmount.value
                layer.scaleY = startAmount.value
                layer.alpha = (this.captured as State<Float>).value
                return Unit
            }
            // Adds three list items in this order: the header, the notice, and then the request
            // block built from the context and the captured map.
            4 -> {
                val scope = p1 as LazyListScope
                scope.item(content = ComposableConstants.headerContent)
                scope.item(content = ComposableConstants.noticeContent)
                val context = this.target as Context
                val candidates = this.captured as Map<*, *>
                val permissionRequest = ExecuteRequestBlock(context, 4, candidates)
                scope.item(content = composableLambdaInstance(-1849639439, true, permissionRequest))
                return Unit
            }
            // The bounds are the item's box in root coordinates, clipped by its parents. They are
            // stored before the callback receives the info.
            5 -> {
                val measured = p1 as LayoutCoordinates
                val visibleRect = measured.findRootCoordinates().localBoundingBoxOf(measured, true)
                val accessible = this.target as ItemLayoutInfo
                accessible.bounds = visibleRect
                (this.captured as (ItemLayoutInfo) -> Unit).invoke(accessible)
                return Unit
            }
            6 -> {
                val value = p1 as Int
                (this.target as (ItemKey, Int) -> Any?).invoke(this.captured as ItemKey, value)
                return Unit
            }
            // Replaces any earlier layout info stored for the same item key.
            7 -> {
                val value = p1 as ItemLayoutInfo
                (this.target as ItemLayoutRegistry).entries[this.captured as ItemKey] = value
                return Unit
            }
            8 -> {
                val semantics = p1 as SemanticsPropertyReceiver
                semantics.selected = (this.captured as String) == (this.target as String)
                return Unit
            }
            // The float is truncated toward zero (for example, 2.9 becomes 2) before
            // toValueInRange maps it. The result may be null and is passed on as it is.
            9 -> {
                val input = ((p1 as Float).toInt())
                val handler = ImeUiHelpers.toValueInRange(input, this.captured as Decoder2)
                (this.target as (Int?) -> Any?).invoke(handler)
                return Unit
            }
            // Kinds 10 and 11 both run an action through an owner's executor with the long handle
            // and return the executor's result cast to Boolean. Kind 11 reaches the executor
            // through the target page's owner.
            10 -> {
                val handle = p1 as Long
                val packLoader = (this.target as NativeOwnerHandle).executor
                val page = this.captured as PageKey
                return packLoader.execute(ActionPayload(handle, page)) as Boolean
            }
            11 -> {
                val modelHandle = p1 as Long
                val owner = (this.target as PageKey).owner
                val page = this.captured as PageKey
                return owner.executor.execute(CaseAction(modelHandle, page, this.target, 5)) as Boolean
            }
            // A null error completes ready. Otherwise outcome fails with the error, and a
            // ModelOpener for the same model is launched in a scope whose context includes
            // NonCancellable.
            12 -> {
                val error = p1 as Throwable?
                var result: Unit = Unit
                val model = this.target as ModelHandle
                if (error == null) {
                    model.ready.complete(result)
                } else {
                    model.outcome.completeExceptionally(error)
                    CoroutineScope(NonCancellable + coroutine.G_2.a).launch(
                        block = ModelOpener(null, model, this.captured as Converter),
                    )
                }
                return result
            }
            // The byte array is decoded as UTF-8, then passed to loadOverlay together with the
            // handle and the captured string.
            13 -> {
                val handle = p1 as Long
                return NativeOwnerBridge.loadOverlay(
                    handle,
                    this.captured as String,
                    String(this.target as ByteArray, Charsets.UTF_8),
                )
            }
            14 -> {
                (this.target as d3.c_2).f.removeCallbacks(this.captured as D1.a_2)
                return Unit
            }
            // compareAndSet lets only the first error close the session, so later calls do
            // nothing. The transport is cancelled before the VoiceCallback carrying the error is
            // dispatched.
            15 -> {
                val error = p1 as String
                val session = this.target as VoiceSession
                val transport = this.captured as Transport
                if ((session.closed as AtomicBoolean).compareAndSet(false, true)) {
                    transport.cancel()
                    val listener = session.listener as VoiceListener
                    val service = session.service as VoiceService
                    session.dispatch(VoiceCallback(service, transport, listener, error, 12))
                }
                return Unit
            }
            // Clears the task only if it is still the captured one, so a callback from an older
            // task leaves a newer task in place.
            16 -> {
                val session = this.target as InputController
                if (session.currentTask === this.captured as InputTask) {
                    session.currentTask = null
                    session.currentTaskHandle = null
                }
                return Unit
            }
            else -> {
                val job = (this.captured as k3.b_2).e
                (this.target as k3.c_2).e(job)
                return Unit
            }
        }
    }
}
