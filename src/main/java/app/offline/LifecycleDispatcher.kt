/*
 * Lifecycle observer that, depending on kind, runs one of four reactions to owner events on the
 * captured target. These are a license refresh on stop, a counter on resume, a one-shot setup
 * check on resume, or foreground tracking on start and stop. Every other event is ignored.
 */
package app.offline

import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ForegroundTracker
import app.setup.SetupCheck
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 按 [kind] 分派的生命周期回调，[target] 为各回调捕获的对象。
 */
public class LifecycleDispatcher(public val kind: Int, public val target: Any) : LifecycleEventObserver {
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    val captured = target
    when (kind) {
      0 -> {
        // 进入后台时在 IO 线程刷新一次授权状态。
        if (event == Lifecycle.Event.ON_STOP) {
          val manager = captured as OfflineSdkManager
          manager.scope.launch(Dispatchers.IO, block = RefreshCoroutine(manager))
        }
      }
      1 -> {
        if (event == Lifecycle.Event.ON_RESUME) {
          val counter = captured as MutableState<Any?>
          // The counter's value is read as a Number and written back, increased by one, on every
          // resume.
          counter.value = (counter.value as Number).toInt() + 1
        }
      }
      2 -> {
        if (event == Lifecycle.Event.ON_RESUME) {
          val check = captured as SetupCheck
          // Clearing pending first makes the check run once per request rather than on every
          // resume.
          if (check.pending) {
            check.pending = false
            val satisfied = check.isSatisfied()
            val prompt = check.showPrompt
            if (satisfied) {
              prompt.value = false
              check.onSatisfied()
            } else {
              prompt.value = true
              check.onUnsatisfied()
            }
          }
        }
      }
      else -> {
        // Only START and STOP change started; any other event leaves it unchanged.
        val tracker = captured as ForegroundTracker
        if (event == Lifecycle.Event.ON_START) {
          tracker.started = true
        } else if (event == Lifecycle.Event.ON_STOP) {
          tracker.started = false
        }
      }
    }
  }
}
