/*
 * A single-argument function: kind 0 wraps a map in a StateHolderSnapshot, and any other kind
 * returns its argument unchanged. With kind 0, a non-map argument, including null, makes the cast
 * throw.
 */
package app.state

class StateWrapper(
    arity: Int,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any?>(arity), Function1<Any?, Any?> {
    companion object {
        @JvmField
        val wrapLambda: StateWrapper = StateWrapper(1, 0)

        @JvmField
        val identityLambda: StateWrapper = StateWrapper(1, 1)
    }

    override fun invoke(obj: Any?): Any? =
        when (kind) {
            0 -> StateHolderSnapshot(obj as Map<*, *>)
            else -> obj
        }
}
