/*
 * Publishes a trace for the session passed in as a Long by running a PublishTraceAction on the
 * owner's page handle, and returns its publication token.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;

public final class TracePublishAction implements Function1<Object, Object> {
    public final PageHandle owner;
    public final long handle;
    public final int[] codes;
    public final int[] flags;
    public final String[] texts;
    public final String[] scoreMatrix;
    public final int[] syllableCodes;

    public TracePublishAction(PageHandle owner, long handle, int[] codes, int[] flags,
                              String[] texts, String[] scoreMatrix, int[] syllableCodes) {
        this.owner = owner;
        this.handle = handle;
        // The arrays are stored by reference, so changes the caller makes before invoke are seen
        // when invoke runs.
        this.codes = codes;
        this.flags = flags;
        this.texts = texts;
        this.scoreMatrix = scoreMatrix;
        this.syllableCodes = syllableCodes;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        // A result of any other type throws ClassCastException.
        return (PublicationFreeToken) owner.handle.use(new PublishTraceAction(
                handle, boxedSession, codes, flags, texts, scoreMatrix, syllableCodes));
    }
}
