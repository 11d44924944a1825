/*
 * A FilterMode case wrapping one value of any type, which may be null.
 */
package app.offline

data class Ready(val value: Any?) : FilterMode
