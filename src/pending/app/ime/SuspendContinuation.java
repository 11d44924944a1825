/*
 * Holds suspension state for LanguageEngine.installLanguage. On resume it stores the result, sets
 * the top bit of label, and calls installLanguage again with this frame so the call can continue.
 */
package app.ime;

import J2.c_2;

public final class SuspendContinuation extends c_2 {
    public final LanguageEngine owner;
    public int label;
    public Object result;

    public SuspendContinuation(LanguageEngine languageEngine, c_2 continuation) {
        super(continuation);
        this.owner = languageEngine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.installLanguage(null, this);
    }
}
