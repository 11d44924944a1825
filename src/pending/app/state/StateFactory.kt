/*
 * A zero-argument factory: kind 0 creates a StateHolderSnapshot over a new empty map, and any
 * other kind returns null. newMapLambda and nullLambda are the two shared instances.
 */
package app.state

import java.util.LinkedHashMap

@Suppress("KotlinConstantConditions")
class StateFactory(
    arity: Int,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any?>(arity), Function0<Any?> {
    companion object {
        @JvmField
        val nullLambda: StateFactory = StateFactory(0, 1)

        @JvmField
        val newMapLambda: StateFactory = StateFactory(0, 0)
    }

    override fun invoke(): Any? =
        when (kind) {
            0 -> StateHolderSnapshot(LinkedHashMap())
            else -> null
        }
}
