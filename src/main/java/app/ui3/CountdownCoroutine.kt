/*
 * Waits one second, then decrements a positive counter; zero or below returns immediately.
 */
package app.ui3

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 计数大于 0 时等待一秒后减一 */
suspend fun CountdownCoroutine(counter: MutableState<Int>) {
    if (counter.value > 0) {
        delay(1000L)
        counter.value--
    }
}
