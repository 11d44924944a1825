/*
 * Sends a click to one of three symbol panel actions, chosen by kind. The callbacks are optional,
 * so a null onBack or onBackspace makes the click do nothing.
 */
package app.accessibility2;

import android.view.View;

public final class ToggleClickListener
implements View.OnClickListener {

// 0 toggles the expanded state, 1 goes back, anything else sends backspace
public final int kind;
public final SymbolPanel owner;

public ToggleClickListener(SymbolPanel panel, int kind) {
    this.kind = kind;
    this.owner = panel;
}

@Override 
public final void onClick(View view) {
    {
        SymbolPanel owner = this.owner;
        if (this.kind != 0) {
            if(this.kind != 1) {
                kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> backspace = owner.onBackspace;
                if(backspace != null) {
                    // Boolean.FALSE is passed as the single argument of the backspace callback.
                    backspace.invoke(Boolean.FALSE);
                }
            } else {
                kotlin.jvm.functions.Function0<kotlin.Unit> back = owner.onBack;
                if(back != null) {
                    back.invoke();
                }
            }
        } else {
            // XOR with true flips the flag. The label is refreshed afterwards so it shows the new
            // state.
            owner.expanded ^= true;
            owner.updateToggleLabel();
        }

    }
}

}
