/*
 * Predicate rejecting FunctionElement instances; passed to all, it fails any chain that contains
 * one.
 */
package app.ui4

internal object IsNotFunctionElement : (ModifierElement) -> Boolean {
    override fun invoke(m: ModifierElement): Boolean {
        return m !is FunctionElement
    }
}
