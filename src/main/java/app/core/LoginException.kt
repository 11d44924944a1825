package app.core

/** The session is gone, or was replaced while work ran on it; [code] 1 is the signed-out case. */
class LoginException(val code: Int) : Exception("请先登录")
