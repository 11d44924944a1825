/*
 * Resumes ImeController.prepareEngine after a suspension. invokeSuspend stores the result, sets
 * the sign bit of suspendFlags, and re-enters prepareEngine with the owner, two nulls, 0L and this
 * object.
 */
package ime.session;

import J2.c_2;

import app.engine.session.SessionEngine;
import app.ime.Language;

public final class TranslateContinuation extends c_2 {
    public Object result;
    public int suspendFlags;
    public Language layout;
    public long position;
    public ImeController state;
    public SessionEngine keyboardSession;
    public final ImeController owner;

    public TranslateContinuation(ImeController owner, c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return ImeController.prepareEngine(this.owner, null, null, 0L, this);
    }
}
