/*
 * A singleton function object that always returns null.
 */
package app.util

object NullSupplier : () -> Nothing? {
    override fun invoke(): Nothing? = null
}
