/*
 * Runs a trace lock on the owner's page handle for the session passed in as a Long, and returns
 * Unit.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class CommitTextAction implements Function1<Object, Object> {
    public final PageHandle owner;
    public final int mode;
    public final String text;
    public final String label;

    public CommitTextAction(PageHandle owner, int mode, String text, String label) {
        this.owner = owner;
        this.mode = mode;
        this.text = text;
        this.label = label;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        // The session value becomes TraceLockAction's handle, and the value that the page handle's
        // use supplies arrives as its invoke argument.
        owner.handle.use(new TraceLockAction(boxedSession, mode, text, label));
        return Unit.INSTANCE;
    }
}
