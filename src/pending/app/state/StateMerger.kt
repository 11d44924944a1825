/*
 * A two-argument function that ignores its first argument. Kind 0 turns a StateHolderSnapshot into
 * a saved-state map, and any other kind returns the second argument unchanged.
 */
package app.state

@Suppress("KotlinConstantConditions")
class StateMerger(
    arity: Int,
    private val kind: Int
) : kotlin.jvm.internal.Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {
    companion object {
        @JvmField
        val mergeInstanceLambda: StateMerger = StateMerger(2, 0)

        @JvmField
        val passThroughLambda: StateMerger = StateMerger(2, 1)
    }

    override fun invoke(
        obj: Any?,
        obj2: Any?
    ): Any? {
        when (this.kind) {
            0 -> {
                val snapshot = obj2 as StateHolderSnapshot
                val accessor = snapshot.savedStates.toMutableMap()
                for (entry in snapshot.entries.values) {
                    // Entries not marked to save keep whatever savedStates already had for their
                    // key. Other entries replace that value, or remove it when their registry
                    // yields nothing.
                    if (entry.shouldSave) {
                        val changedValues = entry.registry.buildMap()
                        if (!changedValues.isEmpty()) {
                            accessor[entry.key] = changedValues
                        } else {
                            accessor.remove(entry.key)
                        }
                    }
                }
                // An empty merged map is reported as null.
                return if (accessor.isEmpty()) {
                    null
                } else {
                    accessor
                }
            }
            else -> return obj2
        }
    }
}
