/*
 * Runs a prospective call on the candidate provider for the session passed in as a Long, and
 * returns whatever the provider returns.
 */
package app.engine.session;

import kotlin.jvm.functions.Function1;

public final class ProspectiveCallAction implements Function1<Object, Object> {
    public final CandidateProvider owner;
    public final CommitTrigger source;
    public final String text;
    public final String label;
    public final int mode;
    public final int flags;

    public ProspectiveCallAction(CandidateProvider owner, CommitTrigger source, String text, String label, int mode, int flags) {
        this.owner = owner;
        this.source = source;
        this.text = text;
        this.label = label;
        this.mode = mode;
        this.flags = flags;
    }

    @Override public final Object invoke(Object p) {
        long boxedSession = ((Long) p).longValue();
        // The second and fourth arguments are always 0 and an empty string; only source, text,
        // label, mode and flags come from construction.
        return owner.callProspective(source, 0, boxedSession, "", text, label, mode, flags);
    }
}
