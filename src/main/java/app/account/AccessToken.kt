package app.account

/** A session token; one instance stands for the token while it is unchanged. */
class AccessToken(val value: String)
