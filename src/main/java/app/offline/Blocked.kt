/*
 * A FilterMode case holding only a BlockReason; data class equality compares that reason.
 */
package app.offline

data class Blocked(val reason: BlockReason) : FilterMode
