/*
 * Cancellation handler for requestLoginToken. It reads the shared holder only when it is invoked,
 * so it releases whatever manager is stored at that moment, and it ignores the cause.
 */
package app.keyboard.ui

import kotlin.jvm.internal.Ref

internal class ProxyCleanupAction(
    private val loginManagerClass: Class<*>,
    private val listenerClass: Class<*>,
    private val tokenHolder: Ref.ObjectRef<Any?>
) : (Throwable?) -> Unit {
    override fun invoke(p1: Throwable?) {
        val tokenManager = tokenHolder.element
        OneKeyLoginSdk.releaseSdk(
            loginManagerClass = loginManagerClass,
            listenerClass = listenerClass,
            tokenManager = tokenManager
        )
    }
}
