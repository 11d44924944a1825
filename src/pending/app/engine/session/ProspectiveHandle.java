/*
 * Owns a native prospective snapshot that prospectiveFree releases on close. It runs calls against
 * its provider's current session while counting them in the owner state.
 */
package app.engine.session;

import kotlin.Unit;
import app.accessibility2.DeferredAction;
import app.ui3.MultiCaseCall;
import cn.alsano.ime.engine.NativeOwnerBridge;
import ime.session.DispatchTask;

/** Prospective snapshot handle. */
public final class ProspectiveHandle implements AutoCloseable {
    public final CandidateProvider owner;
    public final NativeOwnerHandle handle;

    public ProspectiveHandle(CandidateProvider owner, long boxed) {
        this.owner = owner;
        handle = new NativeOwnerHandle(boxed, pointer -> {
            NativeOwnerBridge.INSTANCE.prospectiveFree(pointer);
            return Unit.INSTANCE;
        });
    }

    public final boolean runGuarded(DispatchTask write, DeferredAction then) {
        CandidateProvider owner = this.owner;
        NativeOwnerHandle ownerHandle = owner.handle;
        MultiCaseCall call = new MultiCaseCall(this, write, then, owner, 2);
        long session;
        // The owner state counts the call as active until it has finished.
        synchronized (ownerHandle.state) {
            // The session is read and the call counted in one locked block, so no other holder of
            // that lock sees the session read but not yet counted.
            session = ownerHandle.state.current();
            ownerHandle.state.activeCalls++;
        }
        Object result;
        try {
            result = call.b(session);
        } finally {
            // The finally block undoes the count even when the call throws. For example, two
            // overlapping calls take activeCalls from 0 to 2, and the count reaches 0 only when
            // the second one finishes.
            synchronized (ownerHandle.state) {
                OwnerState state = ownerHandle.state;
                state.activeCalls--;
                state.releaseIfIdle();
            }
        }
        return (Boolean) result;
    }

    @Override public final void close() {
        handle.close();
    }
}
