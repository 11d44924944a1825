/*
 * Acts as a per-chunk audio callback that forwards each buffer to the detector unless the shared
 * cancel flag is set. The first time the detector accepts a chunk, it launches the deferred commit
 * once on the owner's scope. It returns the detector's result to the caller.
 */
package ime.session

import ai.panel.DeferredCommit
import app.ai.AsrEngine
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

internal class BufferCallback(
    private val cancelled: AtomicBoolean,
    private val detector: AsrEngine,
    private val state: Ref.BooleanRef,
    private val owner: ImeController,
    private val sequence: Long,
    private val deferred: DeferredCommit,
) : (ByteArray, Int) -> Boolean {
    override fun invoke(buf: ByteArray, length: Int): Boolean {
        val finalBuffer = !this.cancelled.get() && this.detector.sendAudio(length, buf)
        // The shared boolean ref is set before launching, so later accepted chunks never launch
        // the deferred commit a second time.
        if (finalBuffer && !this.state.element) {
            this.state.element = true
            this.owner.scope.launch {
                deferred()
            }
        }
        return finalBuffer
    }
}
