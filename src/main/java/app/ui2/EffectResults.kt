package app.ui2

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** What `onDispose { owner.lifecycle.removeObserver(observer) }` compiles to (kind: which effect). */
class RemoveObserverResult(
    val owner: LifecycleOwner?,
    val kind: Int,
    val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner?.lifecycle?.removeObserver(observer)
    }
}

/** What an empty `onDispose {}` compiles to (kind: which effect). */
class EmptyEffectResult(val kind: Int) : DisposableEffectResult {
    override fun dispose() {}
}
