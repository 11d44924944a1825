package app.offline

import cn.alsano.ime.core.account.AccountSession

internal suspend fun <T> retryRequest(
    manager: OfflineSdkManager,
    session: AccountSession,
    block: suspend (LicenseApi) -> T,
): T {
    val client = manager.client
    // A fresh LicenseApi is built for each call with the session token.
    val api = LicenseApi(client.baseUrl, LocaleSupplier(session.token, 0), client.http)
    return try {
        block(api)
    } catch (e: LicenseException) {
        // Every failure is reported. A 401 also triggers the notifier, and then the exception is
        // rethrown.
        manager.requester.onRequestFailed(session)
        if (e.statusCode == 401) manager.notifier(session)
        throw e
    }
}
