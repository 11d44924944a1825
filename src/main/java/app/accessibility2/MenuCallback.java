/*
 * Asks the menu bar's listener, cast to ImeController, to show phrases with an empty string. Both
 * kinds make the same call. A null listener makes it do nothing, and the result is always Unit.
 */
package app.accessibility2;

import ime.session.ImeController;

public final class MenuCallback implements kotlin.jvm.functions.Function0<Object> {

public final int kind;
public final MenuBar owner;

public MenuCallback(MenuBar menuBar, int kind) {
    this.kind = kind;
    this.owner = menuBar;
}

@Override 
public final Object invoke() {
    switch(this.kind) {
        case 0:
            MenuBarListener listener = this.owner.listener;
            if(listener != null) {
                ((ImeController)listener).showPhrases("");
            }

            return kotlin.Unit.INSTANCE;
        default:
            listener = this.owner.listener;
            if(listener != null) {
                ((ImeController)listener).showPhrases("");
            }

            return kotlin.Unit.INSTANCE;
    }
}

}
