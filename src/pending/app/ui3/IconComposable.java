/*
 * Draws a small label or icon whose color depends on highlighted, for use as composable content.
 * Kind 0 renders a string resource as text. Any other kind draws an outlined delete icon, built
 * from fixed path commands on first use and then kept in KeyboardComposables.deleteOutlineIcon.
 * Both kinds read their color from the H.H_2 value returned by composer.k(H.J_2.a), taking field w
 * when highlighted and s otherwise.
 */
package app.ui3;

import app.keyboard.ui.KeyboardComposables;
import app.ui5.ComposeUiUtils;

public final class IconComposable implements R2.e_2 {
    public final int kind;
    public final boolean highlighted;

    public IconComposable(int kind, boolean highlighted) {
        this.kind = kind;
        this.highlighted = highlighted;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        C2.C unit = C2.C.a;
        boolean highlighted = this.highlighted;
        switch (this.kind) {

            case 0: {
                K.p_2 composer = (K.p_2) obj;
                // Skips recomposition when nothing changed
                if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                    composer.L();
                } else {
                    String text = app.ezn.E.k(2131427473, composer);
                    long color;
                    // Each branch wraps its color read in a Q call with its own constant and a
                    // closing p(false); keep them paired if a branch is edited.
                    if (highlighted) {
                        composer.Q(-1242243782);
                        color = ((H.H_2) composer.k(H.J_2.a)).w;
                        composer.p(false);
                    } else {
                        composer.Q(-1242151185);
                        color = ((H.H_2) composer.k(H.J_2.a)).s;
                        composer.p(false);
                    }
                    ComposeUiUtils.renderText(text, null, color, null, null, 0.0F, 0, composer, 0, 122);
                }
                return unit;
            }
            default: {
                K.p_2 composer2 = (K.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.x()) {
                    composer2.L();
                } else {
                    j0.e_2 icon = KeyboardComposables.deleteOutlineIcon;
                    // The field is static and shared by every instance, so later draws reuse the
                    // cached icon instead of rebuilding the path.
                    if (icon == null) {
                        // Builds the outlined delete icon once and caches it
                        j0.d_2 builder = new j0.d_2("Outlined.DeleteOutline", false);
                        int fillType = app.ezn.B_2.a;
                        app.config.O_2 fill = new app.config.O_2(d0.s_2.b);
                        K.V0_2 path = A.k_2.d(6.0F, 19.0F);

                        // The coordinates are constants, so every build yields the same icon and a
                        // single cached copy serves all draws.
                        path.e(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        path.h(8.0F);
                        path.e(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.i(18.0F, 7.0F);
                        path.i(6.0F, 7.0F);
                        path.q(12.0F);
                        path.c();
                        path.k(8.0F, 9.0F);
                        path.h(8.0F);
                        path.q(10.0F);
                        path.i(8.0F, 19.0F);
                        path.i(8.0F, 9.0F);
                        path.c();
                        path.k(15.5F, 4.0F);
                        path.j(-1.0F, -1.0F);
                        path.h(-5.0F);
                        path.j(-1.0F, 1.0F);
                        path.i(5.0F, 4.0F);
                        path.q(2.0F);
                        path.h(14.0F);
                        path.i(19.0F, 4.0F);
                        path.h(-3.5F);
                        path.c();

                        // Every path command has to be added above this line, because once the
                        // result is cached this code does not build it again.
                        j0.d_2.a(builder, path.d, fill);
                        icon = builder.b();
                        KeyboardComposables.deleteOutlineIcon = icon;
                    }
                    long color2;
                    if (highlighted) {
                        composer2.Q(-1241792422);
                        color2 = ((H.H_2) composer2.k(H.J_2.a)).w;
                        composer2.p(false);
                    } else {

                        composer2.Q(-1241699825);
                        color2 = ((H.H_2) composer2.k(H.J_2.a)).s;
                        composer2.p(false);
                    }
                    H.l0_2.a(icon, null, null, color2, composer2, 48, 4);
                }
                return unit;
            }

        }
    }
}
