package app.ui3;

import K.c0_2;
import Z2.m_2;
import app.ui.AppUiKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 resets the inputs: text to null, label to an empty string, flag to true. Other kinds
 * build a TranslationKey from the three states without changing them.
 */
public final class ResetInputAction
implements Function0 {
    public final c0_2 flagState;
    public final int kind;
    public final c0_2 labelState;
    public final c0_2 textState;

    public ResetInputAction(c0_2 mutableState, c0_2 mutableState2, c0_2 mutableState3, int n) {
        this.kind = n;
        this.textState = mutableState;
        this.labelState = mutableState2;
        this.flagState = mutableState3;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                // Text passes through m_2.d1 and toString. Label and flag are passed as stored and
                // cast to String.
                return new TranslationKey(m_2.d1((String)this.textState.getValue()).toString(), (String)this.labelState.getValue(), (String)this.flagState.getValue());
            }
            case 0: 
        }
        c0_2 mutableState = this.textState;
        mutableState.setValue(null);
        c0_2 mutableState2 = this.labelState;
        String string2 = "";
        mutableState2.setValue(string2);
        c0_2 mutableState3 = this.flagState;
        AppUiKt.setBooleanState(mutableState3, true);
        return Unit.INSTANCE;
    }
}
