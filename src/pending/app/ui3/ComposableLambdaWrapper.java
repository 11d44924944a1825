/*
 * Wraps one action in a two-argument callback. It renders a delete-all button for kind 0, a logout
 * button for kind 1, or the support section for any other kind, and passes changedFlags with bit 0
 * set through K.d_2.W.
 */
package app.ui3;

import app.bridge.AppUiHelpers;
import app.translate.ui.TranslateScreens;

public final class ComposableLambdaWrapper implements R2.e_2 {
    public final int kind;
    public final R2.a_2 action;
    public final int changedFlags;

    public ComposableLambdaWrapper(R2.a_2 action, int changedFlags, int kind) {
        this.kind = kind;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // The cases have no braces and share one scope, which is why each declares its own
                // composer and flag names with a numeric suffix.
                K.p_2 composer = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i = K.d_2.W(changedFlags | 1);
                TranslateScreens.DeleteAllButton(this.action, composer, i);
                return C2.C.a;
            case 1:
                K.p_2 composer2 = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i2 = K.d_2.W(changedFlags | 1);
                TranslateScreens.LogoutButton(this.action, composer2, i2);
                return C2.C.a;
            default:
                K.p_2 composer3 = (K.p_2) obj;
                ((Number) obj2).intValue();
                int i3 = K.d_2.W(changedFlags | 1);
                AppUiHelpers.SupportSection(this.action, composer3, i3);
                return C2.C.a;
        }
    }
}
