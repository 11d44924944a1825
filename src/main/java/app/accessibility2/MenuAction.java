package app.accessibility2;

import ime.bar.KeyboardListener;
import ime.session.ImeController;
import ime.session.UnlearnConfirm;

public final class MenuAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {

public final int kind;
public final ImeKeyboardView owner;

public MenuAction(ImeKeyboardView kv, int kind) {
    this.kind = kind;
    this.owner = kv;
}

@Override 
public final kotlin.Unit invoke() {
    // Kind 0 shows the Latin surface. Any other kind acts only while the active mode is
    // UnlearnConfirm, playing the key sound before showing the keyboard. The result is always
    // Unit.
    switch(this.kind) {
        case 0:
            KeyboardListener listener = this.owner.listener;
            if(listener != null) {
                ((ImeController)listener).showLatinSurface();
            }

            return kotlin.Unit.INSTANCE;
        default:
            listener = this.owner.listener;
            if(listener != null) {
                ImeController controller = (ImeController)listener;
                if(controller.getActiveMode() instanceof UnlearnConfirm) {
                    controller.playKeySound();
                    controller.showKeyboard();
                    return kotlin.Unit.INSTANCE;
                } else {
                    return kotlin.Unit.INSTANCE;
                }
            }

            return kotlin.Unit.INSTANCE;
    }
}

}
