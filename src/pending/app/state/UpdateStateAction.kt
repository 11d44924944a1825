/*
 * Copies a new registry, key, saver, value and inputs into a StateHolder. Only a change of
 * registry (compared by identity) or of key counts as a change. When that happens and the holder
 * has an entry, the entry is unregistered, cleared, and register() is called again.
 */
package app.state

class UpdateStateAction(
    private val holder: StateHolder,
    private val saver: StateSaver,
    private val registry: StateValidator,
    private val key: String,
    private val value: Any?,
    private val inputs: Array<Any?>,
) : kotlin.jvm.internal.Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        val oldParent = this.holder.registry
        var changed = false
        if (oldParent !== this.registry) {
            this.holder.registry = this.registry
            changed = true
        }
        val oldOwnerTag = this.holder.key
        if (oldOwnerTag != this.key) {
            this.holder.key = this.key
            changed = true
        }
        this.holder.saver = this.saver
        this.holder.value = this.value
        this.holder.inputs = this.inputs
        val recomposeScope = this.holder.entry
        // A holder without an entry is not re-registered, even when the registry or key changed.
        if (recomposeScope != null && changed) {
            recomposeScope.unregister()
            this.holder.entry = null
            this.holder.register()
        }
        return
    }
}
