package app.offline

import app.account.AccessToken

/** The current session token as an [AccessToken], the same instance while the token is unchanged. */
internal class AccessTokens(private val tokens: () -> String?) {
    @Volatile
    private var last: AccessToken? = null

    fun current(): AccessToken? {
        val token = tokens() ?: return null
        val known = last
        if (known != null && known.value == token) return known
        return AccessToken(token).also { last = it }
    }
}
