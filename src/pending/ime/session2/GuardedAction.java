/*
 * Defers applying a candidate until invoke, then applies it only if the InputController still
 * shows the cache key, connection id, bound connection, zhLayout, revision and composing text that
 * match the values passed in at construction; otherwise the call does nothing. Either way invoke
 * returns Unit.
 */
package ime.session2;

import app.engine.session.Candidate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GuardedAction implements Function0 {
    public final InputController owner;
    public final CandidateQueryIdentity key;
    public final long generation;
    public final int count;
    public final long timestamp;
    public final String text;
    public final Candidate callback;
    public final boolean enabled;
    public final String tag;
    public final boolean reset;

    public GuardedAction(InputController owner, CandidateQueryIdentity key, long generation,
                  int count, long timestamp,
                  String text, Candidate callback,
                  boolean enabled, String tag,
                  boolean reset) {
        this.owner = owner;
        this.key = key;
        this.generation = generation;
        this.count = count;
        this.timestamp = timestamp;
        this.text = text;
        this.callback = callback;
        this.enabled = enabled;
        this.tag = tag;
        this.reset = reset;
    }

    @Override
    public Object invoke() {
        InputController owner = this.owner;
        // Applies the candidate only while the controller still matches the state captured at creation.
        if (owner.matchesCache(this.key) && owner.connectionId == this.generation && owner.connectionProvider.activeInputConnection() == owner.boundConnection && owner.zhLayout == this.count && owner.revision == this.timestamp && Z2.m_2.U0(owner.composingBuffer, this.text)) {
            // Receives the callback, enabled, tag and reset values exactly as they were given to
            // the constructor.
            owner.applyCandidate(callback, enabled, tag, reset);
        }
        return Unit.INSTANCE;
    }
}
