package app.license.ui

/**
 * The licence-signing keys this build trusts, by key id: the Ed25519 public key (Base64) and, for
 * metered OCR keys, the [customer, product] scope the key may sign for. This build carries none,
 * so no offline licence passes the checks of app.ezn.LicenseUtils.
 */
object TrustedKeys {
    val publicKeys: Map<String, String> = emptyMap()

    val scopes: Map<String, List<String>> = emptyMap()
}
