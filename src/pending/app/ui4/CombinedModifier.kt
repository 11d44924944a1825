/*
 * Joins two modifiers into one chain. all short-circuits and skips second when first fails. foldIn
 * visits all of first's elements before second's, and toString prints them comma-separated in
 * brackets.
 */
package app.ui4

internal class CombinedModifier(
    internal val first: Modifier,
    internal val second: Modifier,
) : Modifier {

    override fun all(predicate: (ModifierElement) -> Boolean): Boolean =
        first.all(predicate) && second.all(predicate)

    override fun <R> foldIn(initial: R, operation: (R, ModifierElement) -> R): R =
        second.foldIn(first.foldIn(initial, operation), operation)

    override fun equals(other: Any?): Boolean =
        other is CombinedModifier && first == other.first && second == other.second

    /**
     * Order matters, so swapping first and second generally changes the hash, matching equals.
     */
    override fun hashCode(): Int = first.hashCode() + 31 * second.hashCode()

    override fun toString(): String = "[${foldIn("", CommaJoiner)}]"
}
