/*
 * Zero-argument function that yields a fresh random UUID string for kind 0 and null for every
 * other kind.
 */
package app.functions

import java.util.UUID

internal class UuidSupplier(private val kind: Int) : () -> Any? {
    override operator fun invoke(): Any? = when (kind) {
        0 -> UUID.randomUUID().toString()
        else -> null
    }

    companion object {
        val uuidSupplier = UuidSupplier(0)
        val nullSupplier = UuidSupplier(1)
        val alternateNullSupplier = UuidSupplier(2)
    }
}
