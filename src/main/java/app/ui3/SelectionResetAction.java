/*
 * Function0 over two MutableState holders whose content type depends on kind. Kind 0 resets them
 * to -1 and 0f. Kind 1 sets the second to FALSE only while the first holds FALSE. Kind 2 runs the
 * two stored Function0 actions in order and returns TRUE. Any other kind sets both to FALSE.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SelectionResetAction
implements Function0 {
    public final MutableState firstState;
    public final int kind;
    public final MutableState secondState;

    public SelectionResetAction(int kind, MutableState mutableState, MutableState mutableState2) {
        this.kind = kind;
        this.firstState = mutableState;
        this.secondState = mutableState2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                Boolean bl = Boolean.FALSE;
                this.firstState.setValue(bl);
                this.secondState.setValue(bl);
                return Unit.INSTANCE;
            }
            case 2: {
                // Kind 2 needs both states to hold non-null Function0 values. The first action
                // always runs before the second.
                Function0 action = (Function0)this.firstState.getValue();
                action.invoke();
                Function0 action2 = (Function0)this.secondState.getValue();
                action2.invoke();
                return Boolean.TRUE;
            }
            case 1: {
                // Kind 1 expects a non-null Boolean in the first state. When it is TRUE, neither
                // state changes.
                if (!((Boolean)this.firstState.getValue()).booleanValue()) {
                    MutableState mutableState = this.secondState;
                    Boolean bl = Boolean.FALSE;
                    mutableState.setValue(bl);
                }
                return Unit.INSTANCE;
            }
            case 0: 
        }
        // -1 is boxed to an Integer here, while the second state receives a Float.
        this.firstState.setValue(-1);
        this.secondState.setValue(Float.valueOf(0.0f));
        return Unit.INSTANCE;
    }
}
