/*
 * Each newRandom call returns the calling thread's ThreadLocalRandom instead of a new generator,
 * so the result should not be passed to other threads.
 */
package app.random2

import app.random.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/** Uses `java.util.concurrent.ThreadLocalRandom`. */
class ThreadLocalRandomSource : RandomSourceBase() {
    override fun newRandom(): Random = ThreadLocalRandom.current()
}
