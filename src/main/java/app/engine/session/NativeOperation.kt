package app.engine.session

import cn.alsano.ime.engine.NativeOwnerBridge

/** Mode 0 unlearns [items] on a native pointer; any other mode tests whether the given row is one of [items]. */
internal class NativeOperation(private val mode: Int, private val items: ArrayList<*>) : (Any?) -> Any? {
    /**
     * The match uses identity, so an equal but distinct string does not count.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any?): Any? = if (mode == 0) NativeOwnerBridge.INSTANCE.unlearn(input as Long, (items as ArrayList<String>).toTypedArray()) else items.any { it === input }
}
