package app.accessibility2;

import ime.session.ImeController;
import ime.session.UnlearnConfirm;

public final class MenuAction implements R2.a_2 {

public final int kind;
public final ImeKeyboardView owner;

public MenuAction(ImeKeyboardView kv, int kind) {
    this.kind = kind;
    this.owner = kv;
}

@Override 
public final Object invoke() {
    // Kind 0 shows the Latin surface. Any other kind acts only while the active mode is
    // UnlearnConfirm, playing the key sound before showing the keyboard. The result is always
    // C2.C.a.
    switch(this.kind) {
        case 0:
            KeyboardListener listener = this.owner.listener;
            if(listener != null) {
                ((ImeController)listener).showLatinSurface();
            }

            return C2.C.a;
        default:
            listener = this.owner.listener;
            if(listener != null) {
                ImeController controller = (ImeController)listener;
                if(controller.activeMode instanceof UnlearnConfirm) {
                    controller.playKeySound();
                    controller.showKeyboard();
                    return C2.C.a;
                } else {
                    return C2.C.a;
                }
            }

            return C2.C.a;
    }
}

}
