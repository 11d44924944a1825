/*
 * Runs block with a LicenseApi fixed to session. A LicenseException is reported to the manager,
 * triggers notifier on status 401, and is then rethrown.
 */
package app.offline

internal suspend fun <T> retryRequest(
    manager: OfflineSdkManager,
    session: String,
    block: suspend (LicenseApi) -> T,
): T {
    val client = manager.client
    val api = LicenseApi(client.baseUrl, { session }, client.http)
    return try {
        block(api)
    } catch (e: LicenseException) {
        manager.onRequestFailed(session)
        if (e.statusCode == 401) manager.notifier(session)
        throw e
    }
}
