package app.offline

/** Signed in, but the session's token cannot be read. */
object SessionUnavailable : BlockReason("登录状态暂不可用，请重新登录后重试", -1111)
