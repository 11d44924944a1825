/*
 * Carries a pairing code together with its expiresIn value.
 */
package app.sync

data class PairingCode(
    val code: String,
    val expiresIn: Int,
) {
    companion object
}
