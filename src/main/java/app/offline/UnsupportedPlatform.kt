/*
 * Block reason with code -1105 that uses detail as its message.
 */
package app.offline

data class UnsupportedPlatform(val detail: String) :
    BlockReason(detail, -1105)
