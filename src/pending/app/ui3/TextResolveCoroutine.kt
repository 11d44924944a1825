package app.ui3

/**
 * This is a suspend lambda over an Int. Each invoke builds a fresh instance through create, so no
 * state carries over between calls.
 */
class TextResolveCoroutine(
    val settings: ResolvedTextHandler,
    val item: String,
    p3: H2.d_2<Any?>?
) : J2.i_2(2, p3), (Any?, Any?) -> Any? {
    var state: Int = 0
    var autoComplete: Int = 0

    override fun create(obj: Any?, p2: H2.d_2<Any?>): H2.d_2<Any?> {
        val coroutine = TextResolveCoroutine(settings, item, p2)
        coroutine.autoComplete = (obj as Number).toInt()
        return coroutine
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val intValue = (p1 as Number).toInt()
        @Suppress("UNCHECKED_CAST")
        val coroutine = p2 as H2.d_2<Any?>
        return (create(intValue, coroutine) as TextResolveCoroutine).invokeSuspend(Unit)
    }

    override fun invokeSuspend(obj: Any?): Any? {
        val singletons = I2.a_2.COROUTINE_SUSPENDED
        val state = state
        val unit: Any = Unit
        // State 0 is the first run and 1 is the resume after settings.invoke. Any other value
        // throws.
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            m0.c_2.h0(obj)
        } else {
            m0.c_2.h0(obj)
            val text = Z2.m_2.b1(autoComplete, item)
            // The state is set to 1 before the call so that a resume lands in the branch above.
            this.state = 1
            if (settings.invoke(text, this) == singletons) {
                return singletons
            }
        }
        return unit
    }
}
