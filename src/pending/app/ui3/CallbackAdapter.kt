package app.ui3

import android.content.res.Resources
import android.view.View
import app.files.FileStore
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Bound function reference; [mode] selects the target:
 * 0 saves bytes through a [FileStore], 1 and 2 pass an undelivered channel element to its handler,
 * any other value starts a drag whose shadow is drawn at the view's density and font scale.
 */
class CallbackAdapter(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val mode: Int
) : kotlin.jvm.internal.j_2(arity, flags, owner, receiver, name, signature), (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (mode) {
            // Returns whatever save returns, including a suspension marker, so the caller must
            // treat it as a suspend call.
            0 -> {
                // Suspend function called with the caller's continuation
                val save = (receiver as FileStore)::save as (ByteArray, String, Continuation<Any?>) -> Any?
                return save(p1 as ByteArray, p2 as String, p3 as Continuation<Any?>)
            }
            1 -> {
                // Fails with a NullPointerException when the receiver has no handler.
                val onUndelivered = (receiver as e3.f_2).e!!
                h3.a_2.a(onUndelivered, p2, p3 as CoroutineContext)
                return Unit
            }
            2 -> {
                var element: Any? = (p2 as e3.m_2).a
                val onUndelivered = (receiver as e3.f_2).e!!
                if (element is e3.l_2) {
                    element = null
                }
                h3.a_2.a(onUndelivered, element!!, p3 as CoroutineContext)
                return Unit
            }
            else -> {
                // This target takes no first argument. A non-null value is rejected before any
                // cast.
                if (p1 != null) {
                    throw ClassCastException()
                }
                val size = (p2 as c0.f_2).a
                val drawDecoration = p3 as Function1<Any?, Any?>
                val view: View = receiver as v0.s_2
                val resources: Resources = view.context.resources
                // The shadow is scaled by the current display density and font scale, so it
                // matches the view's configuration at drag time.
                val density = resources.displayMetrics.density
                val fontScale = resources.configuration.fontScale
                val shadowBuilder = Z.a_2(P0.c_2(density, fontScale), size, drawDecoration)
                return v0.G_2.a.a(view, null, shadowBuilder)
            }
        }
    }
}
