/*
 * Coroutine body that takes a scope and runs a VisibleEntryTracker, built from the view model and
 * the text, language, result and loading holders, through j0.w_2.e, suspending until that call
 * finishes.
 */
package app.ui3

class TranslateSuspendLambda(
    @JvmField val vm: TranslateViewModel,
    @JvmField val text: K.c0_2,
    @JvmField val fromLang: K.c0_2,
    @JvmField val toLang: K.c0_2,
    @JvmField val result: K.c0_2,
    @JvmField val loading: K.c0_2,
    continuation: H2.d_2?,
) : J2.i_2(2, continuation), R2.e_2 {
    @JvmField
    var label: Int = 0

    @JvmField
    var scope: Any? = null

    /**
     * Every start gets a fresh instance carrying the same holders, and the incoming value is
     * stored as the scope that invokeSuspend later casts to o0.C.
     */
    override fun create(value: Any?, completion: H2.d_2?): H2.d_2 {
        val mutableState = this.result
        val mutableState2 = this.loading
        val mutableState3 = this.text
        val mutableState4 = this.fromLang
        val mutableState5 = this.toLang
        val translateSuspendLambda = TranslateSuspendLambda(vm, mutableState3, mutableState4, mutableState5, mutableState, mutableState2, completion)
        translateSuspendLambda.scope = value
        return translateSuspendLambda
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        return (create(value as o0.C, completion as H2.d_2) as TranslateSuspendLambda).invokeSuspend(C2.C.a)
    }

    override fun invokeSuspend(outcome: Any?): Any? {
        val suspended = I2.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                m0.c_2.h0(outcome)
                val coroutineScope = scope as o0.C
                val rateColors = VisibleEntryTracker(vm, text, fromLang, toLang, result, loading, null)
                // label becomes 1 before the suspending call, so a later resume enters branch 1,
                // which only passes outcome to m0.c_2.h0 and returns. Resuming with any other
                // label throws.
                label = 1
                if (j0.w_2.e(coroutineScope, rateColors, this) == suspended) {
                    return suspended
                }
            }
            1 -> m0.c_2.h0(outcome)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return C2.C.a
    }
}
