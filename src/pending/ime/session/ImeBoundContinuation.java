/*
 * Resumes ImeService.requestPermission after a suspension: invokeSuspend stores the result, sets
 * the sign bit of suspendFlags, and re-enters requestPermission with null and this object.
 */
package ime.session;

import J2.c_2;

import cn.alsano.ime.keyboard.ImeService;

public final class ImeBoundContinuation extends c_2 {
    public Object result;
    public int suspendFlags;
    public final ImeService service;

    public ImeBoundContinuation(ImeService service, c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.service.requestPermission(null, this);
    }
}
