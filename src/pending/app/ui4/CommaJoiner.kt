/*
 * Fold step that joins element strings, with no comma before the first.
 */
package app.ui4

internal object CommaJoiner : (String, ModifierElement) -> String {
    override fun invoke(acc: String, element: ModifierElement): String =
        if (acc.isEmpty()) element.toString() else "$acc, $element"
}
