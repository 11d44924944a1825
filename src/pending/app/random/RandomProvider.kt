/*
 * Returns the Random kept in its InstanceHolder, cast on every getRandom call.
 */
package app.random

import java.util.Random

class RandomProvider : app.random.RandomSourceBase() {
    private val randomHolder = InstanceHolder(4)

    override fun getRandom(): Random = randomHolder.get() as Random
}
