/*
 * A zero-argument property reference bound to a receiver: get returns the receiver's class simple
 * name when kind is 0, and otherwise the value of the receiver cast to W0; invoke simply calls
 * get.
 */
package util.list

import K.W0
import kotlin.jvm.internal.s_2
import kotlin.jvm.internal.y_2
import kotlin.reflect.KCallable
import kotlin.reflect.KProperty0

internal class ReceiverPropertyRef(
    flags: Int,
    private val kind: Int,
    owner: Class<*>,
    receiver: Any?,
    name: String,
    signature: String,
) : s_2(receiver, owner, name, signature, flags), KProperty0<Any?> {

    override fun computeReflected(): KCallable<*> {
        // only requires the reflection factory to be present
        y_2.a!!
        return this
    }

    override fun get(): Any? {
        return when (kind) {
            0 -> receiver!!::class.java.simpleName

            else -> (receiver as W0<*>).value
        }
    }

    override fun invoke(): Any? {
        return get()
    }
}
