/*
 * Gets a one-key sign-in token from an SDK that is looked up by reflection. The caller stays
 * suspended until a proxy listener (TokenListenerHandler) resumes it. If either SDK class is
 * missing, the call fails at once. The manager instance sits in a shared ObjectRef, so the
 * listener, the failure path and the cancellation handler (ProxyCleanupAction) can all pass it to
 * releaseSdk. That closes the page and detaches the listener.
 */
package app.keyboard.ui

import android.content.Context
import android.util.Log
import java.lang.reflect.Proxy
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

internal object OneKeyLoginSdk {
    suspend fun requestLoginToken(context: Context): Any = suspendCancellableCoroutine { continuation ->
        val loginManagerClass = runCatching {
            // Passing false as the second argument loads the class without running its static
            // initializers.
            Class.forName("com.umeng.umverify.UMVerifyHelper", false, javaClass.classLoader)
        }.getOrNull()
        if (loginManagerClass == null) {
            continuation.resumeWithException(IllegalStateException("未集成一键登录 SDK"))
            return@suspendCancellableCoroutine
        }

        val listenerClass = runCatching {
            Class.forName(
                "com.umeng.umverify.listener.UMTokenResultListener",
                false,
                javaClass.classLoader
            )
        }.getOrNull()
        if (listenerClass == null) {
            continuation.resumeWithException(IllegalStateException("一键登录 SDK 不完整"))
            return@suspendCancellableCoroutine
        }

        // The holder stays null until getInstance returns, and releaseSdk does nothing while it is
        // null.
        val tokenHolder = Ref.ObjectRef<Any?>()
        // This builds the listener interface at runtime, so the app can compile without the SDK.
        val listener = Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass),
            TokenListenerHandler(loginManagerClass, listenerClass, tokenHolder, continuation)
        )

        runCatching {
            val getInstance = loginManagerClass.getMethod(
                "getInstance",
                Context::class.java,
                listenerClass
            )
            tokenHolder.element = getInstance.invoke(null, context.applicationContext, listener)
            loginManagerClass.getMethod("setAuthSDKInfo", String::class.java)
                .invoke(tokenHolder.element, "")
            loginManagerClass.getMethod(
                "getLoginToken",
                Context::class.java,
                Int::class.javaPrimitiveType
            ).invoke(tokenHolder.element, context, 5_000)
        }.onFailure { error ->
            Log.w("OneKeyLogin", "一键登录 SDK 调用失败", error)
            // The listener may have resumed the coroutine already, so cleanup and resuming happen
            // only while it is still active.
            if (continuation.isActive) {
                releaseSdk(loginManagerClass, listenerClass, tokenHolder.element)
                continuation.resumeWithException(IllegalStateException("一键登录不可用"))
            }
        }

        // This reads the holder when cancellation happens, so it sees the manager stored above.
        continuation.invokeOnCancellation(
            ProxyCleanupAction(loginManagerClass, listenerClass, tokenHolder)
        )
    }

    /**
     * Each step runs in its own runCatching, so a failed quitLoginPage still lets the listener be
     * cleared.
     */
    fun releaseSdk(
        loginManagerClass: Class<*>,
        listenerClass: Class<*>,
        tokenManager: Any?
    ) {
        val manager = tokenManager ?: return
        runCatching {
            loginManagerClass.getMethod("quitLoginPage").invoke(manager)
        }
        runCatching {
            loginManagerClass.getMethod("setAuthListener", listenerClass)
                .invoke(manager, null)
        }
    }
}
