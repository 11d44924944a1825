/*
 * Produces the body of a disposable effect that registers a lifecycle observer on the given
 * activity and returns a RemoveObserverResult holding the activity, a kind number and that
 * observer. Kind 0 uses a LifecycleDispatcher, and every other kind uses a
 * LifecycleObserverAdapter that shares a boolean slot.
 */
package app.ui2

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import app.offline.LifecycleDispatcher
import app.ui3.LifecycleObserverAdapter

class EffectLambda(
    val owner: ComponentActivity?,
    val scope: MutableState<Function0<Unit>?>,
    val kind: Int,
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        when (this.kind) {
            0 -> {
                // With no activity, nothing is registered and an empty result is returned.
                val owner = this.owner ?: return EmptyEffectResult(1)
                val dispatcher = LifecycleDispatcher(1, this.scope)
                owner.lifecycle.addObserver(dispatcher)
                return RemoveObserverResult(owner, 1, dispatcher)
            }
            else -> {
                // Mutable slot shared with the observer.
                val holder = kotlin.jvm.internal.Ref.BooleanRef()
                val observer = LifecycleObserverAdapter(holder, 0, this.scope)
                // Here a null activity skips registration but still returns a
                // RemoveObserverResult, with a null activity in it.
                val lifecycle = this.owner?.lifecycle
                lifecycle?.addObserver(observer)
                return RemoveObserverResult(this.owner, 2, observer)
            }
        }
    }
}
