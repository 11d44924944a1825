/*
 * Tests one-key login. Without the SDK, requesting a token fails with a fixed message.
 * TokenListenerHandler sits behind a dynamic proxy of a listener interface and holds a coroutine
 * continuation. It resumes the continuation with a token only on a qualifying success. On failure
 * it ends the coroutine with a cancel exception for code 700000 and with an error for anything
 * else.
 */
package app.keyboard.ui

import androidx.test.core.app.ApplicationProvider
import cn.alsano.ime.FreshAppRule
import java.lang.reflect.Proxy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One-key login: the SDK's token callbacks and its absence. */
@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {
    @get:Rule val freshApp = FreshAppRule()

    /** The SDK's listener shape, as the handler sees it through a proxy. */
    interface TokenListener {
        fun onTokenSuccess(json: String)
        fun onTokenFailed(json: String)
    }

    /**
     * The proxy routes every listener call to the handler, and awaitToken returns the value the
     * handler resumes with or rethrows the exception it resumes with.
     */
    private fun awaitToken(call: (TokenListener) -> Unit): Any = runBlocking {
        suspendCancellableCoroutine { continuation ->
            val handler = TokenListenerHandler(Any::class.java, TokenListener::class.java, Ref.ObjectRef(), continuation)
            val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TokenListener::class.java), handler) as TokenListener
            call(listener)
        }
    }

    @Test
    fun withoutTheSdkTheRequestFails() {
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { OneKeyLoginSdk.requestLoginToken(ApplicationProvider.getApplicationContext()) }
        }
        assertEquals("未集成一键登录 SDK", error.message)
    }

    @Test
    fun onlyASuccessWithCode600000AndATokenResumes() {
        // The first two successes do not resume, one for its code and one for its empty token, so
        // the result comes from the third.
        val token = awaitToken {
            it.onTokenSuccess("""{"code":"600001","token":"early"}""")
            it.onTokenSuccess("""{"code":"600000","token":""}""")
            it.onTokenSuccess("""{"code":"600000","token":"tok-1"}""")
        }
        assertEquals("tok-1", token)
    }

    @Test
    fun code700000IsACancelAndOtherFailuresAreErrors() {
        assertThrows(OneKeyLoginCancelledException::class.java) {
            awaitToken { it.onTokenFailed("""{"code":"700000","msg":"cancel"}""") }
        }
        val error = assertThrows(IllegalStateException::class.java) {
            // A failure whose body is not JSON is reported as a generic error, not as a cancel.
            awaitToken { it.onTokenFailed("not json") }
        }
        assertEquals("一键登录取号失败", error.message)
    }
}
