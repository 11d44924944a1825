/*
 * Holds the Base64 text fields and the timestamp in seconds that buildProof produces. toString
 * prints them under the name "Proof".
 */
package app.ocr

data class DeviceProof(
    val devicePublicKey: String,
    val deviceProofPublicKey: String,
    val deviceProof: String,
    val deviceProofTimestamp: Long,
    val keyThumbprint: String,
) {
    override fun toString(): String =
        "Proof(devicePublicKey=$devicePublicKey, deviceProofPublicKey=$deviceProofPublicKey, deviceProof=$deviceProof, " +
            "deviceProofTimestamp=$deviceProofTimestamp, keyThumbprint=$keyThumbprint)"
}
