/*
 * Holds one Int that callers can share and change in place.
 */
package app.collections.persistent

internal class MutableIntBox(
    @JvmField
    var value: Int
) {
    override fun toString(): String {
        return "IntRef(element = $value)@${hashCode().toString(16)}"
    }
}
