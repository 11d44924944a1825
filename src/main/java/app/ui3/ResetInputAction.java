/*
 * Function0 over three Compose MutableState holders for text, label and flag. Kind 0 resets them:
 * text to null, label to empty and flag to true through setBooleanState. Any other kind reads the
 * current values into a new TranslationKey without changing the states.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import kotlin.text.StringsKt;
import app.ui.AppUiKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResetInputAction
implements Function0 {
    public final MutableState flagState;
    public final int kind;
    public final MutableState labelState;
    public final MutableState textState;

    /**
     * Arguments arrive as text, label and flag state, then kind. Swapping two state arguments
     * silently changes which holder each branch reads or clears.
     */
    public ResetInputAction(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, int n) {
        this.kind = n;
        this.textState = mutableState;
        this.labelState = mutableState2;
        this.flagState = mutableState3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                // Text is trimmed and passed through toString. Label and flag are passed as stored and
                // cast to String.
                return new TranslationKey(StringsKt.trim((CharSequence)(String)this.textState.getValue()).toString(), (String)this.labelState.getValue(), (String)this.flagState.getValue());
            }
            case 0: 
        }
        MutableState mutableState = this.textState;
        mutableState.setValue(null);
        MutableState mutableState2 = this.labelState;
        String string2 = "";
        // The label is set to an empty string rather than null, unlike the text state above.
        mutableState2.setValue(string2);
        MutableState mutableState3 = this.flagState;
        AppUiKt.setBooleanState(mutableState3, true);
        return Unit.INSTANCE;
    }
}
