/*
 * Renders one of two settings blocks depending on variant. Variant 0, set by the LanguageEngine
 * constructor, shows an option row and a pin row read from an ImeSettingsSnapshot state. Each row
 * has a toggle callback kept in the composer and a nested content lambda. Any other variant, set
 * to 1 by the AppTheme constructor, builds a color scheme from the theme and flag and hands it to
 * H.n0_2.a with the shared shapes, the stored state and the content lambda. source, state and
 * content are untyped and cast per branch, so their types must match the variant.
 */
package app.ui3;

import app.compose.AppTheme;
import app.compose.SettingsComponents;
import app.compose.ThemeDefaults;
import app.ime.ImeSettingsSnapshot;
import app.ime.LanguageEngine;
import app.ime.ui.ComposeBlockLambda;
import app.license.ui.DeviceLicenseUi;
import java.util.ArrayList;

public final class PinnedItemContent implements R2.e_2 {
    public final int variant;
    public final Object source;
    public final boolean flag;
    public final Object state;
    public final Object content;

    /**
     * Theme constructor. source is the AppTheme, which is passed with flag to
     * ThemeDefaults.colorSchemeFor; state and content go straight to H.n0_2.a.
     */
    public PinnedItemContent(AppTheme source, boolean flag, H.y2_2 state, S.a_2 content) {
        this.variant = 1;
        this.source = source;
        this.flag = flag;
        this.state = state;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        C2.C unit = C2.C.a;
        switch (variant) {
            case 0:
                {
                    K.p_2 composer = (K.p_2) obj;
                    // When the low two bits of the second argument equal 2 and composer.x() is
                    // true, only composer.L() is called and neither row is built.
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // Label text comes from app.ezn.E.k with a resource id. The option state
                        // is read from the same settings holder the pin row reads later.
                        String optionLabel = app.ezn.E.k(2131428026, composer);
                        j0.e_2 optionIcon = DeviceLicenseUi.optionIcon();
                        K.c0_2 settings = (K.c0_2) this.state;
                        boolean optionEnabled = ((ImeSettingsSnapshot) settings.getValue()).featureEnabled;
                        // A new EngineToggleAction is made only when composer.h(engine) is true or
                        // composer.G() returns the K.l_2.a object, and is then stored with
                        // composer.a0. Otherwise the object G() returned is reused as the
                        // callback.
                        composer.Q(-325641120);
                        LanguageEngine engine = (LanguageEngine) this.source;
                        boolean engineChanged = composer.h(engine);
                        Object optionCallback = composer.G();
                        K.W_2 empty = K.l_2.a;
                        if (engineChanged || optionCallback == empty) {
                            // The option row's action is built with 12 and the pin row's with 13,
                            // both on the same engine.
                            optionCallback = new EngineToggleAction(engine, 12);
                            composer.a0(optionCallback);
                        }
                        R2.c_2 onOptionChange = (R2.c_2) optionCallback;
                        composer.p(false);
                        // The arguments are label, checked state, two nulls, icon, change callback
                        // and a keyed content lambda over the settings state; the last integer is
                        // passed unchanged.
                        SettingsComponents.switchRow(optionLabel, optionEnabled, null, null, optionIcon, onOptionChange, S.f_2.b(515465615, new SettingsStateContent(settings, 8), composer), composer, 1572864);
                        String pinLabel = app.ezn.E.k(2131428046, composer);
                        j0.e_2 pinIcon = DeviceLicenseUi.pinIcon;
                        // The pin icon is built the first time it is needed and stored in the
                        // static DeviceLicenseUi.pinIcon, so later calls and other instances reuse
                        // the same object.
                        if (pinIcon == null) {
                            // Builds the pin icon once and caches it.
                            j0.d_2 builder = new j0.d_2("Outlined.Pin", false);
                            long black = d0.s_2.b;
                            app.config.O_2 frameFill = new app.config.O_2(black);
                            K.V0_2 frame = new K.V0_2(2);
                            frame.k(20.0F, 4.0F);
                            frame.g(4.0F);
                            frame.d(2.9F, 4.0F, 2.0F, 4.9F, 2.0F, 6.0F);
                            frame.q(12.0F);
                            frame.e(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                            frame.h(16.0F);
                            frame.e(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                            frame.p(6.0F);
                            frame.d(22.0F, 4.9F, 21.1F, 4.0F, 20.0F, 4.0F);
                            frame.c();
                            frame.k(20.0F, 18.0F);
                            frame.g(4.0F);
                            frame.p(6.0F);
                            frame.h(16.0F);
                            frame.p(18.0F);
                            frame.c();
                            // Each finished path goes into the builder with its own fill object,
                            // in the order frame, then glyphs.
                            j0.d_2.a(builder, frame.d, frameFill);
                            app.config.O_2 firstGlyphFill = new app.config.O_2(black);
                            // The first glyph is listed as explicit node objects; 32 is only the
                            // starting capacity for its eight nodes.
                            ArrayList firstGlyph = new ArrayList<>(32);
                            firstGlyph.add(new j0.l_2(6.49F, 10.5F));
                            firstGlyph.add(new j0.q_2(0.0F, 4.5F));
                            firstGlyph.add(new j0.q_2(1.15F, 0.0F));
                            firstGlyph.add(new j0.q_2(0.0F, -6.0F));
                            firstGlyph.add(new j0.q_2(-0.87F, 0.0F));
                            firstGlyph.add(new j0.q_2(-1.76F, 1.27F));
                            firstGlyph.add(new j0.q_2(0.58F, 0.89F));
                            firstGlyph.add(j0.h_2.b);
                            j0.d_2.a(builder, firstGlyph, firstGlyphFill);
                            app.config.O_2 secondGlyphFill = new app.config.O_2(black);
                            K.V0_2 secondGlyph = A.k_2.d(11.47F, 10.05F);
                            secondGlyph.e(0.5F, 0.0F, 0.81F, 0.32F, 0.81F, 0.72F);
                            secondGlyph.e(0.0F, 0.37F, -0.14F, 0.64F, -0.54F, 1.06F);
                            secondGlyph.e(-0.36F, 0.38F, -1.06F, 1.08F, -2.13F, 2.15F);
                            secondGlyph.p(15.0F);
                            secondGlyph.h(3.89F);
                            secondGlyph.q(-0.99F);
                            secondGlyph.h(-2.37F);
                            secondGlyph.j(-0.03F, -0.05F);
                            secondGlyph.e(0.68F, -0.68F, 1.15F, -1.14F, 1.4F, -1.39F);
                            secondGlyph.e(0.61F, -0.6F, 0.92F, -1.22F, 0.92F, -1.86F);
                            secondGlyph.e(0.0F, -0.24F, -0.05F, -1.04F, -0.91F, -1.48F);
                            secondGlyph.d(12.04F, 9.0F, 11.25F, 8.87F, 10.56F, 9.2F);
                            secondGlyph.e(-0.82F, 0.39F, -0.99F, 1.13F, -1.0F, 1.15F);
                            secondGlyph.j(1.01F, 0.42F);
                            secondGlyph.d(10.67F, 10.44F, 10.95F, 10.05F, 11.47F, 10.05F);
                            secondGlyph.c();
                            j0.d_2.a(builder, secondGlyph.d, secondGlyphFill);
                            app.config.O_2 thirdGlyphFill = new app.config.O_2(black);
                            K.V0_2 thirdGlyph = A.k_2.d(16.99F, 13.94F);
                            thirdGlyph.e(-0.83F, 0.0F, -0.99F, -0.76F, -1.02F, -0.86F);
                            thirdGlyph.j(-1.03F, 0.41F);
                            thirdGlyph.e(0.45F, 1.59F, 2.01F, 1.51F, 2.05F, 1.51F);
                            thirdGlyph.e(1.2F, 0.0F, 1.68F, -0.72F, 1.76F, -0.85F);
                            thirdGlyph.e(0.32F, -0.49F, 0.36F, -1.24F, -0.01F, -1.76F);
                            thirdGlyph.e(-0.17F, -0.24F, -0.4F, -0.41F, -0.68F, -0.52F);
                            thirdGlyph.p(11.8F);
                            thirdGlyph.e(0.2F, -0.1F, 0.37F, -0.26F, 0.52F, -0.48F);
                            thirdGlyph.e(0.26F, -0.41F, 0.31F, -1.07F, -0.02F, -1.57F);
                            thirdGlyph.d(18.48F, 9.64F, 18.03F, 9.0F, 16.94F, 9.0F);
                            thirdGlyph.e(-1.26F, 0.0F, -1.74F, 0.9F, -1.85F, 1.24F);
                            thirdGlyph.j(0.99F, 0.41F);
                            thirdGlyph.e(0.11F, -0.32F, 0.35F, -0.64F, 0.85F, -0.64F);
                            thirdGlyph.e(0.44F, 0.0F, 0.75F, 0.26F, 0.75F, 0.65F);
                            thirdGlyph.e(0.0F, 0.58F, -0.55F, 0.72F, -0.88F, 0.72F);
                            thirdGlyph.h(-0.46F);
                            thirdGlyph.q(1.0F);
                            thirdGlyph.h(0.5F);
                            thirdGlyph.e(0.56F, 0.0F, 1.04F, 0.24F, 1.04F, 0.79F);
                            thirdGlyph.d(17.88F, 13.66F, 17.4F, 13.94F, 16.99F, 13.94F);
                            thirdGlyph.c();
                            j0.d_2.a(builder, thirdGlyph.d, thirdGlyphFill);
                            // builder.b() produces the icon, which is both cached in the static
                            // field and used for this row.
                            pinIcon = DeviceLicenseUi.pinIcon = builder.b();
                        }
                        boolean pinEnabled = ((ImeSettingsSnapshot) settings.getValue()).pinEnabled;
                        // Same callback reuse as the option row, under a different key passed to
                        // composer.Q and with the same K.l_2.a comparison.
                        composer.Q(-325622889);
                        boolean pinEngineChanged = composer.h(engine);
                        Object pinCallback = composer.G();
                        if (pinEngineChanged || pinCallback == empty) {
                            pinCallback = new EngineToggleAction(engine, 13);
                            composer.a0(pinCallback);
                        }
                        R2.c_2 onPinChange = (R2.c_2) pinCallback;
                        composer.p(false);
                        // Unlike the option row, the pin row's content lambda also receives the
                        // stored content and flag along with the settings state.
                        SettingsComponents.switchRow(pinLabel, pinEnabled, null, null, pinIcon, onPinChange,
                                S.f_2.b(-1915264456, new ComposeBlockLambda((I0.e_2) this.content, this.flag, settings), composer), composer, 1572864);
                    }
                    return unit;
                }
            default:
                {
                    K.p_2 composer = (K.p_2) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
                        composer.L();
                    } else {
                        // Default branch: the theme and flag choose the color scheme, while the
                        // shapes always come from ThemeDefaults.shapes.
                        H.H_2 colors = ThemeDefaults.colorSchemeFor((AppTheme) this.source, this.flag);
                        H.B1_2 shapes = ThemeDefaults.shapes;
                        S.a_2 body = (S.a_2) this.content;
                        // state and content must be an H.y2_2 and an S.a_2 here, which only the
                        // AppTheme constructor guarantees.
                        H.n0_2.a(colors, shapes, (H.y2_2) this.state, body, composer, 48);
                    }
                    return unit;
                }
        }
    }

    /**
     * Settings constructor. source is the engine the toggle callbacks act on, and state is the
     * settings holder both rows read.
     */
    public PinnedItemContent(LanguageEngine source, K.c0_2 state, I0.e_2 content, boolean flag) {
        this.variant = 0;
        this.source = source;
        this.state = state;
        this.content = content;
        this.flag = flag;
    }
}
