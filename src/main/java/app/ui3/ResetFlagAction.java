/*
 * Sets a single MutableState to a fixed value chosen by kind, for use as a no-argument callback.
 * Kinds 1 to 4 and 15 write null, kinds 5, 7, 9, 12 and 14 write TRUE, and kinds 0, 6, 8, 10, 11
 * and 13 write FALSE; each of these then returns Unit.INSTANCE.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetFlagAction implements Function0 {
    /**
     * Any value outside 0 to 15 reaches the default branch, which expects the state to hold a
     * Function0. With such a kind, a Boolean or null in the state throws when it is cast or
     * called.
     */
    public final int kind;
    public final MutableState state;

    public ResetFlagAction(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(Boolean.FALSE);
                break;
            case 1:
                this.state.setValue(null);
                break;
            case 2:
                this.state.setValue(null);
                break;
            case 3:
                this.state.setValue(null);
                break;
            case 4:
                this.state.setValue(null);
                break;
            case 5:
                this.state.setValue(Boolean.TRUE);
                break;
            case 6:
                this.state.setValue(Boolean.FALSE);
                break;
            case 7:
                this.state.setValue(Boolean.TRUE);
                break;
            case 8:
                this.state.setValue(Boolean.FALSE);
                break;
            case 9:
                this.state.setValue(Boolean.TRUE);
                break;
            case 10:
                this.state.setValue(Boolean.FALSE);
                break;
            case 11:
                this.state.setValue(Boolean.FALSE);
                break;
            case 12:
                this.state.setValue(Boolean.TRUE);
                break;
            case 13:
                this.state.setValue(Boolean.FALSE);
                break;
            case 14:
                this.state.setValue(Boolean.TRUE);
                break;
            case 15:
                this.state.setValue(null);
                break;
            default:
                // The state holds an action: run it and report the event as handled
                MutableState copy = state;
                ((Function0) copy.getValue()).invoke();
                // Returns directly instead of breaking, which skips the Unit.INSTANCE return
                // below, so callers using this kind get a Boolean back.
                return Boolean.TRUE;
        }

        return Unit.INSTANCE;
    }
}
