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
                // With a null callback the click does nothing.
                R2.c_2 backspace = owner.onBackspace;
                if(backspace != null) {
                    backspace.b(Boolean.FALSE);
                }
            } else {
                R2.a_2 back = owner.onBack;
                if(back != null) {
                    back.invoke();
                }
            }
        } else {
            // XOR with true flips the flag, and the label is refreshed to match.
            owner.expanded ^= true;
            owner.updateToggleLabel();
        }

    }
}

}
