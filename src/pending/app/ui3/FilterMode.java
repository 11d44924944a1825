/*
 * Draws one settings row, chosen by kind, from a single shared state holder. The row is one of: a
 * text field, a tonal button, a preview text driven by an ImeSettingsSnapshot flag, an action item
 * with a vector icon built on first use, or a three-option group. Every branch opens with the same
 * test on the flag argument. When a branch draws, its callback comes from G(); a new one is built
 * and passed to a0() only when that slot equals the K.l_2.a marker, or, in most branches, when
 * f(state) is true.
 */
package app.ui3;

import app.compose.ButtonVariant;
import app.compose.SettingsComponents;
import app.compose.ui.ComposeUiKt;
import app.ime.ImeSettingsSnapshot;
import app.ime.ui.StateSetter;
import app.license.ui.DeviceLicenseUi;
import java.util.List;
import x.Q_2;

/** Composable content of a settings row; {@code kind} selects which row is drawn. */
public final class FilterMode implements R2.e_2 {

    /**
     * Values 0 to 12 have their own branches. Any other value draws the second text field, the one
     * that passes options.
     */
    public final int kind;
    /**
     * Branches that read this holder cast its value to a String (0 and default), an
     * ImeSettingsSnapshot (2 to 8) or a Number (10 and 11). Branches 1, 9 and 12 only hand the
     * holder itself to a callback.
     */
    public final K.c0_2 state;

    public FilterMode(K.c0_2 mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override // R2.e_2
    public final Object invoke(Object obj, Object obj2) {
        // Only the low two bits of the second argument are tested. For example, flags 6 gives 6 &
        // 3 = 2, so it takes the L() path whenever x() is true. Flags 7 gives 3, so it always
        // draws.
        int flags = ((Number) obj2).intValue();
        W.n_2 companion = W.n_2.a;
        // Marker compared with the G() result. An equal result means no callback has been stored
        // yet.
        K.W_2 empty = K.l_2.a;
        // Every branch returns this same value.
        C2.C unit = C2.C.a;
        K.c0_2 mutableState = this.state;
        switch (this.kind) {
            case 0:
                K.p_2 composer0 = (K.p_2) obj;
                // Skip the group when nothing changed and skipping is allowed
                if ((flags & 3) == 2 && composer0.x()) {
                    composer0.L();
                } else {
                    String str = (String) mutableState.getValue();
                    composer0.Q(-273653679);
                    // A new StateSetter is built when f(state) is true or the slot still holds the
                    // marker. Otherwise the earlier setter is reused.
                    boolean changed0 = composer0.f(mutableState);
                    Object remembered0 = composer0.G();
                    if (changed0 || remembered0 == empty) {
                        // The second constructor argument picks the setter variant. The rows here
                        // use 5, 12, 13 and 18.
                        remembered0 = new StateSetter(mutableState, 5);
                        composer0.a0(remembered0);
                    }
                    R2.c_2 onValueChange0 = (R2.c_2) remembered0;
                    composer0.p(false);
                    // Only the text, the setter and the modifier carry data. The remaining
                    // arguments are null, false or 0, and the trailing ints go to textField as
                    // they are.
                    DeviceLicenseUi.textField(str, onValueChange0, androidx.compose.foundation.layout.c_2.c(companion, 1.0f), null, null, null, null, false, false, 0, null, null, composer0, 384, 0, 4088);
                }
                return unit;
            case 1:
                K.p_2 composer1 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer1.x()) {
                    composer1.L();
                } else {
                    String stringResource = app.ezn.E.k(2131427347, composer1);
                    composer1.Q(-273638420);
                    Object remembered1 = composer1.G();
                    // Unlike case 0 there is no f(state) check. The click action is built only
                    // when the slot equals the marker.
                    if (remembered1 == empty) {
                        // StateAction variant 7 is an R2.a_2, so it takes no argument, as a button
                        // click needs.
                        remembered1 = new StateAction(mutableState, 7);
                        composer1.a0(remembered1);
                    }
                    R2.a_2 onClick1 = (R2.a_2) remembered1;
                    composer1.p(false);
                    // The TONAL variant is used, and the label comes from a string resource looked
                    // up through the composer.
                    DeviceLicenseUi.actionButton(stringResource, onClick1, null, ButtonVariant.TONAL, false, false, false, true, null, composer1, 12586032, 372);
                }
                return unit;
            case 2:
                K.p_2 composer2 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer2.x()) {
                    composer2.L();
                } else {
                    // Cases 2, 3, 4 and 7 pass only a sample text chosen by one snapshot flag.
                    // Cases 5, 6 and 8 also pass a third text when their flag is on.
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).keepEnglishWords ? "ok → OK" : "ok → 哦", null, null, null, false, false, composer2, 0, 62);
                }
                return unit;
            case 3:
                K.p_2 composer3 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer3.x()) {
                    composer3.L();
                } else {
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).emojiCandidates ? "哈哈 😂🤣" : "哈哈", null, null, null, false, false, composer3, 0, 62);
                }
                return unit;
            case 4:
                K.p_2 composer4 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer4.x()) {
                    composer4.L();
                } else {
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).autoNumbering ? "1. ✓  ⏎  2. " : "1. ✓  ⏎", null, null, null, false, false, composer4, 0, 62);
                }
                return unit;
            case 5:
                K.p_2 composer5 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer5.x()) {
                    composer5.L();
                } else {
                    // With autoPairBrackets on, the paired sample comes first and the unpaired one
                    // is passed as the third argument. With it off, the unpaired sample is shown
                    // alone and the third argument is null.
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).autoPairBrackets ? "（）「」【】" : "（「【", null, ((ImeSettingsSnapshot) mutableState.getValue()).autoPairBrackets ? "（「【" : null, null, false, false, composer5, 0, 58);
                }
                return unit;
            case 6:
                K.p_2 composer6 = (K.p_2) obj;
                // The skip test is written inverted here: the branch draws unless both the low
                // bits equal 2 and x() is true. That is the same condition as in the other cases,
                // with the branches swapped.
                if ((flags & 3) != 2 || !composer6.x()) {
                    // halfWidthDigitPunctuation follows the same pattern as case 5: the half-width
                    // time first, and the full-width one as the third argument when the flag is
                    // on.
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).halfWidthDigitPunctuation ? "12:00" : "12：00", null, ((ImeSettingsSnapshot) mutableState.getValue()).halfWidthDigitPunctuation ? "12：00" : null, null, false, false, composer6, 0, 58);
                } else {
                    composer6.L();
                }
                return unit;
            case 7:
                K.p_2 composer7 = (K.p_2) obj;
                if ((flags & 3) == 2 && composer7.x()) {
                    composer7.L();
                } else {
                    // The sample list switches between the two separators according to
                    // enumerationComma. No third text is passed.
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).enumerationComma ? "苹果、梨、桃" : "苹果/梨/桃", null, null, null, false, false, composer7, 0, 62);
                }
                return unit;
            case 8:
                K.p_2 composer8 = (K.p_2) obj;
                if ((flags & 3) != 2 || !composer8.x()) {
                    // With englishCorrection on, the corrected sentence is shown and the raw input
                    // is passed as the third argument.
                    ComposeUiKt.previewText(((ImeSettingsSnapshot) mutableState.getValue()).englishCorrection ? "I don't think so" : "i dont think so", null, ((ImeSettingsSnapshot) mutableState.getValue()).englishCorrection ? "i dont think so" : null, null, false, false, composer8, 0, 58);
                } else {
                    composer8.L();
                }
                return unit;
            case 9:
                K.p_2 composer9 = (K.p_2) obj;
                if ((flags & 3) != 2 || !composer9.x()) {
                    String stringResource2 = app.ezn.E.k(2131428053, composer9);
                    // The icon lives in the static field z3.l_2.f, so the path below is built only
                    // on a draw that finds the field null. Later draws reuse it.
                    j0.e_2 painterVectorResource = z3.l_2.f;
                    // Build the icon once and cache it
                    if (painterVectorResource == null) {
                        // Named "Outlined.RestartAlt". The two closed sub-paths are added with one
                        // solid colour, and the built result is stored before use.
                        j0.d_2 imageVectorBuilder = new j0.d_2("Outlined.RestartAlt", false);
                        int fillType = app.ezn.B_2.a;
                        app.config.O_2 solidColor = new app.config.O_2(d0.s_2.b);
                        K.V0_2 pathBuilder = A.k_2.d(6.0f, 13.0f);
                        pathBuilder.e(0.0f, -1.65f, 0.67f, -3.15f, 1.76f, -4.24f);
                        pathBuilder.i(6.34f, 7.34f);
                        pathBuilder.d(4.9f, 8.79f, 4.0f, 10.79f, 4.0f, 13.0f);
                        pathBuilder.e(0.0f, 4.08f, 3.05f, 7.44f, 7.0f, 7.93f);
                        pathBuilder.q(-2.02f);
                        pathBuilder.d(8.17f, 18.43f, 6.0f, 15.97f, 6.0f, 13.0f);
                        pathBuilder.c();
                        pathBuilder.k(20.0f, 13.0f);
                        pathBuilder.e(0.0f, -4.42f, -3.58f, -8.0f, -8.0f, -8.0f);
                        pathBuilder.e(-0.06f, 0.0f, -0.12f, 0.01f, -0.18f, 0.01f);
                        pathBuilder.j(1.09f, -1.09f);
                        pathBuilder.i(11.5f, 2.5f);
                        pathBuilder.i(8.0f, 6.0f);
                        pathBuilder.j(3.5f, 3.5f);
                        pathBuilder.j(1.41f, -1.41f);
                        pathBuilder.j(-1.08f, -1.08f);
                        pathBuilder.d(11.89f, 7.01f, 11.95f, 7.0f, 12.0f, 7.0f);
                        pathBuilder.e(3.31f, 0.0f, 6.0f, 2.69f, 6.0f, 6.0f);
                        pathBuilder.e(0.0f, 2.97f, -2.17f, 5.43f, -5.0f, 5.91f);
                        pathBuilder.q(2.02f);
                        pathBuilder.d(16.95f, 20.44f, 20.0f, 17.08f, 20.0f, 13.0f);
                        pathBuilder.c();
                        j0.d_2.a(imageVectorBuilder, pathBuilder.d, solidColor);
                        // Assigning the static field and the local in one expression lets every
                        // later draw skip the builder.
                        painterVectorResource = z3.l_2.f = imageVectorBuilder.b();
                    }
                    composer9.Q(1837489946);
                    boolean changed9 = composer9.f(mutableState);
                    Object remembered9 = composer9.G();
                    if (changed9 || remembered9 == empty) {
                        // StateAction variant 18 follows the same f(state) rule as the setters in
                        // cases 0, 10 and 11.
                        remembered9 = new StateAction(mutableState, 18);
                        composer9.a0(remembered9);
                    }
                    R2.a_2 onClick9 = (R2.a_2) remembered9;
                    composer9.p(false);
                    // The second and fourth arguments are null here. Case 12 passes a description
                    // string in the fourth.
                    SettingsComponents.actionItem(stringResource2, null, painterVectorResource, null, onClick9, null, composer9, 0, 42);
                } else {
                    composer9.L();
                }
                return unit;
            case 10:
                K.p_2 composer10 = (K.p_2) obj;
                if ((flags & 3) != 2 || !composer10.x()) {
                    // Three options keyed 0, 1 and 2, each labelled from a string resource. The
                    // holder's Number is boxed to an Integer and passed as the selected key.
                    List list = D2.n_2.g0(new C2.l_2[]{new C2.l_2(0, app.ezn.E.k(2131427785, composer10)), new C2.l_2(1, app.ezn.E.k(2131427784, composer10)), new C2.l_2(2, app.ezn.E.k(2131427783, composer10))});
                    int selected = ((Number) mutableState.getValue()).intValue();
                    composer10.Q(638738960);
                    boolean changed10 = composer10.f(mutableState);
                    Object remembered10 = composer10.G();
                    if (changed10 || remembered10 == empty) {
                        // This group uses setter variant 12 and case 11 uses 13. The two groups
                        // differ only in labels, group key and variant.
                        remembered10 = new StateSetter(mutableState, 12);
                        composer10.a0(remembered10);
                    }
                    R2.c_2 onSelect10 = (R2.c_2) remembered10;
                    composer10.p(false);
                    SettingsComponents.optionGroup(list, Integer.valueOf(selected), null, onSelect10, composer10, 0, 4);
                } else {
                    composer10.L();
                }
                return unit;
            case 11:
                K.p_2 composer11 = (K.p_2) obj;
                if ((flags & 3) != 2 || !composer11.x()) {
                    List list2 = D2.n_2.g0(new C2.l_2[]{new C2.l_2(0, app.ezn.E.k(2131427779, composer11)), new C2.l_2(1, app.ezn.E.k(2131427778, composer11)), new C2.l_2(2, app.ezn.E.k(2131427780, composer11))});
                    int selected2 = ((Number) mutableState.getValue()).intValue();
                    composer11.Q(638754611);
                    boolean changed11 = composer11.f(mutableState);
                    Object remembered11 = composer11.G();
                    if (changed11 || remembered11 == empty) {
                        remembered11 = new StateSetter(mutableState, 13);
                        composer11.a0(remembered11);
                    }
                    R2.c_2 onSelect11 = (R2.c_2) remembered11;
                    composer11.p(false);
                    SettingsComponents.optionGroup(list2, Integer.valueOf(selected2), null, onSelect11, composer11, 0, 4);
                } else {
                    composer11.L();
                }
                return unit;
            case 12:
                K.p_2 composer12 = (K.p_2) obj;
                if ((flags & 3) != 2 || !composer12.x()) {
                    String stringResource3 = app.ezn.E.k(2131427995, composer12);
                    String stringResource4 = app.ezn.E.k(2131427997, composer12);
                    // Cached in z3.l_2.a_3 in the same way case 9 caches its icon.
                    j0.e_2 painterVectorResource2 = z3.l_2.a_3;
                    // Build the icon once and cache it
                    if (painterVectorResource2 == null) {
                        j0.d_2 imageVectorBuilder2 = new j0.d_2("Outlined.CleaningServices", false);
                        int fillType2 = app.ezn.B_2.a;
                        app.config.O_2 solidColor2 = new app.config.O_2(d0.s_2.b);
                        // This path starts from new K.V0_2(2), where case 9 uses the A.k_2.d
                        // factory.
                        K.V0_2 pathBuilder2 = new K.V0_2(2);
                        pathBuilder2.k(16.0f, 11.0f);
                        pathBuilder2.h(-1.0f);
                        pathBuilder2.p(3.0f);
                        pathBuilder2.e(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                        pathBuilder2.h(-2.0f);
                        pathBuilder2.d(9.9f, 1.0f, 9.0f, 1.9f, 9.0f, 3.0f);
                        pathBuilder2.q(8.0f);
                        pathBuilder2.g(8.0f);
                        pathBuilder2.e(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 5.0f);
                        pathBuilder2.q(7.0f);
                        pathBuilder2.h(18.0f);
                        pathBuilder2.q(-7.0f);
                        pathBuilder2.d(21.0f, 13.24f, 18.76f, 11.0f, 16.0f, 11.0f);
                        pathBuilder2.c();
                        pathBuilder2.k(11.0f, 3.0f);
                        pathBuilder2.h(2.0f);
                        pathBuilder2.q(8.0f);
                        pathBuilder2.h(-2.0f);
                        pathBuilder2.p(3.0f);
                        pathBuilder2.c();
                        pathBuilder2.k(19.0f, 21.0f);
                        pathBuilder2.h(-2.0f);
                        pathBuilder2.q(-3.0f);
                        pathBuilder2.e(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f);
                        pathBuilder2.n(-1.0f, 0.45f, -1.0f, 1.0f);
                        pathBuilder2.q(3.0f);
                        pathBuilder2.h(-2.0f);
                        pathBuilder2.q(-3.0f);
                        pathBuilder2.e(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f);
                        pathBuilder2.n(-1.0f, 0.45f, -1.0f, 1.0f);
                        pathBuilder2.q(3.0f);
                        pathBuilder2.g(9.0f);
                        pathBuilder2.q(-3.0f);
                        pathBuilder2.e(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f);
                        pathBuilder2.n(-1.0f, 0.45f, -1.0f, 1.0f);
                        pathBuilder2.q(3.0f);
                        pathBuilder2.g(5.0f);
                        pathBuilder2.q(-5.0f);
                        pathBuilder2.e(0.0f, -1.65f, 1.35f, -3.0f, 3.0f, -3.0f);
                        pathBuilder2.h(8.0f);
                        pathBuilder2.e(1.65f, 0.0f, 3.0f, 1.35f, 3.0f, 3.0f);
                        pathBuilder2.p(21.0f);
                        pathBuilder2.c();
                        j0.d_2.a(imageVectorBuilder2, pathBuilder2.d, solidColor2);
                        // Assigned to both the static field and the local, so the builder runs
                        // only while the field is null.
                        painterVectorResource2 = z3.l_2.a_3 = imageVectorBuilder2.b();
                    }
                    composer12.Q(-1313303078);
                    boolean changed12 = composer12.f(mutableState);
                    Object remembered12 = composer12.G();
                    if (changed12 || remembered12 == empty) {
                        // StateAction variant 29 is rebuilt when f(state) is true or the slot
                        // holds the marker.
                        remembered12 = new StateAction(mutableState, 29);
                        composer12.a0(remembered12);
                    }
                    R2.a_2 onClick12 = (R2.a_2) remembered12;
                    composer12.p(false);
                    // A second string resource is passed as the fourth argument, which is the
                    // difference from case 9's call.
                    SettingsComponents.actionItem(stringResource3, null, painterVectorResource2, stringResource4, onClick12, null, composer12, 0, 34);
                } else {
                    composer12.L();
                }
                return unit;
            default:
                K.p_2 defaultComposer = (K.p_2) obj;
                if ((flags & 3) == 2 && defaultComposer.x()) {
                    defaultComposer.L();
                } else {
                    String str2 = (String) mutableState.getValue();
                    // Q_2(1, 123) is passed as textField's eleventh argument, where case 0 passes
                    // null.
                    Q_2 options = new Q_2(1, 123);
                    W.q_2 modifier = androidx.compose.foundation.layout.c_2.c(companion, 1.0f);
                    defaultComposer.Q(539665010);
                    Object defaultRemembered = defaultComposer.G();
                    if (defaultRemembered == empty) {
                        // Built only when the slot equals the marker, without the f(state) check
                        // that case 0 uses.
                        defaultRemembered = new StateSetter(mutableState, 18);
                        defaultComposer.a0(defaultRemembered);
                    }
                    R2.c_2 defaultOnValueChange = (R2.c_2) defaultRemembered;
                    defaultComposer.p(false);
                    DeviceLicenseUi.textField(str2, defaultOnValueChange, modifier, null, null, null, null, false, false, 0, options, null, defaultComposer, 432, 6, 3064);
                }
                return unit;
        }
    }
}
