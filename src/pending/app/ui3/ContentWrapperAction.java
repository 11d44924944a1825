/*
 * Renders a section that needs no data through a two-argument callback: the settings header for
 * kind 0, or the permissions request for any other kind.
 */
package app.ui3;

import app.keyboard.ui.KeyboardComposables;

public final class ContentWrapperAction implements R2.e_2 {
    public final int kind;
    public final int changedFlags;

    public ContentWrapperAction(int changedFlags, int kind) {
        this.kind = kind;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                // Unlike the other wrappers, both targets here take the flag value before the
                // composer.
                SettingsScreens.HeaderSection(K.d_2.W(changedFlags | 1), composer);
                return C2.C.a;
            default:
                K.p_2 composer2 = (K.p_2) obj;
                ((Number) obj2).intValue();
                KeyboardComposables.permissionsRequest(K.d_2.W(changedFlags | 1), composer2);
                return C2.C.a;
        }
    }
}
