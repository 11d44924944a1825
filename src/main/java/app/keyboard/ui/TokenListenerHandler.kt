/*
 * Answers calls on the SDK listener proxy by method name, reading the first argument as the result
 * JSON. A success callback counts only with code 600000 and a non-blank token. Any other success
 * callback is ignored, and the coroutine keeps waiting. A failure callback always releases the
 * SDK, then fails the coroutine. Code 700000 becomes OneKeyLoginCancelledException, and any other
 * code becomes IllegalStateException.
 */
package app.keyboard.ui

import android.util.Log
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class TokenListenerHandler(
    private val loginManagerClass: Class<*>,
    private val listenerClass: Class<*>,
    private val tokenHolder: Ref.ObjectRef<Any?>,
    private val continuation: kotlinx.coroutines.CancellableContinuation<Any>
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        val json = args?.firstOrNull() as? String
        when (method.name) {
            "onTokenSuccess" -> {
                val result = parseResult(json)
                // If the code is 600000 but the token is blank, nothing happens and the SDK is not
                // released.
                if (result.code == "600000" && !result.token.isBlank()) {
                    OneKeyLoginSdk.releaseSdk(
                        loginManagerClass = loginManagerClass,
                        listenerClass = listenerClass,
                        tokenManager = tokenHolder.element
                    )
                    if (continuation.isActive) continuation.resume(result.token)
                }
            }

            "onTokenFailed" -> {
                val result = parseResult(json)
                OneKeyLoginSdk.releaseSdk(
                    loginManagerClass = loginManagerClass,
                    listenerClass = listenerClass,
                    tokenManager = tokenHolder.element
                )
                Log.w("OneKeyLogin", "取号失败 code=${result.code} msg=${result.msg}")
                // A failure arriving after the coroutine has finished still releases and logs, but
                // resumes nothing.
                if (continuation.isActive) {
                    if (result.code == "700000") {
                        continuation.resumeWithException(OneKeyLoginCancelledException("用户取消一键登录"))
                    } else {
                        continuation.resumeWithException(IllegalStateException("一键登录取号失败"))
                    }
                }
            }
        }
        return null
    }
}
