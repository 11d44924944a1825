/*
 * Immutable value holding a path, a byte count and a sha256 string.
 */
package app.offline

data class Asset(val path: String, val bytes: Long, val sha256: String)
