/*
 * Wraps a three-argument function as a modifier element; IsNotFunctionElement rejects these.
 */
package app.ui4

import v0.L_2

internal class FunctionElement(
    val function: (Any?, Any?, Any?) -> Any?,
) : L_2(), ModifierElement
