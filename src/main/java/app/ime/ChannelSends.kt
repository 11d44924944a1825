@file:JvmName("ChannelSends")

package app.ime

import kotlinx.coroutines.channels.ProducerScope

/** [ProducerScope.trySend] for Java callers, which cannot name its mangled form. */
fun <E> trySendFrom(scope: ProducerScope<E>, value: E) {
    scope.trySend(value)
}
