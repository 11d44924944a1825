/*
 * Dispatches to one of eleven composables through a two-argument callback: kind chooses the
 * target, and three Object fields carry its arguments. The constructor used decides which field
 * each argument lands in. The three-action constructor fixes kind at 6, while the other two take
 * kind from their last parameter and store their inputs in different field orders. invoke casts
 * primary, secondary and extra to the types the chosen composable needs, and passes changedFlags
 * with bit 0 set through K.d_2.W.
 */
package app.ui3;

import app.bridge.AppUiHelpers;
import app.compose.SettingsComponents;
import app.compose.ui.ComposeUiKt;
import app.ime.ImeSettingsSnapshot;
import app.ime.Language;
import app.ime.LanguageEngine;
import app.translate.ui.TranslateScreens;
import ime.bar.KeyboardTheme;
import java.util.List;

public final class ComposableChain implements R2.e_2 {
    public final int kind;
    /**
     * extra holds the third argument for the three-object constructor but the second for the one
     * taking a C2.f_2. A case's casts therefore only hold for values built by the matching
     * constructor.
     */
    public final Object extra;
    public final Object primary;
    public final Object secondary;
    public final int changedFlags;

    public ComposableChain(R2.a_2 extra, R2.a_2 primary, R2.a_2 secondary, int changedFlags) {
        // Kind 6 passes extra, primary and secondary to TranslateCard, which is the order the
        // three actions arrive in this constructor.
        this.kind = 6;
        this.extra = extra;
        this.primary = primary;
        this.secondary = secondary;
        this.changedFlags = changedFlags;
    }

    public ComposableChain(Object text, Object obj2, C2.f_2 oVar, int i, int a) {
        // Case 1 reads primary and extra as strings and secondary as an R2.c_2, matching the text,
        // obj2 and oVar this constructor stores.
        this.kind = a;
        this.primary = text;
        this.extra = obj2;
        this.secondary = oVar;
        this.changedFlags = i;
    }

    public ComposableChain(Object obj1, Object obj2, Object obj3, int i, int input) {
        this.kind = input;
        this.primary = obj1;
        // Here the second argument goes to secondary and the third to extra. Cases 0, 2, 3, 4 and
        // 5 read their arguments in this layout, as primary, secondary, extra.
        this.secondary = obj2;
        this.extra = obj3;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj1, Object obj2) {
        switch (this.kind) {
            case 0: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                TranslateScreens.LanguageDropdown((LanguageEngine) this.primary, (R2.c_2) this.secondary, (R2.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 1: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                TranslateScreens.TextInputField((String) this.primary, (String) this.extra, (R2.c_2) this.secondary, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 2: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                SettingsScreens.LinkButton((KeyboardTheme) this.primary, (ImeSettingsSnapshot) this.secondary, (R2.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 3: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                AppUiHelpers.LanguagePicker((String) this.primary, (R2.c_2) this.secondary, (R2.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 4: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                AppUiHelpers.VoiceBalanceBadge((LanguageEngine) this.primary, (Language) this.secondary, (R2.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 5: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                AppUiHelpers.ActivationPanel((LanguageEngine) this.primary, (PunctuationState) this.secondary, (R2.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 6: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                TranslateScreens.TranslateCard((R2.a_2) this.extra, (R2.a_2) this.primary, (R2.a_2) this.secondary, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 7: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                TranslateScreens.TranslationStatus((TranslationState) this.primary, (R2.a_2) this.extra, (R2.a_2) this.secondary, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 8: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                // extra is passed without a cast, so choiceColumn receives it as a plain Object.
                SettingsComponents.choiceColumn((List) this.primary, this.extra, (R2.c_2) this.secondary, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
            case 9: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                SettingsComponents.titledSection((String) this.primary, (W.q_2) this.secondary, (S.a_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }

            // Kind 10 and any value outside 0 to 9 render KeyboardPreview, reading secondary as a
            // List and extra as a W.q_2.
            default: {
                K.p_2 composer = (K.p_2) obj1;
                ((Number) obj2).intValue();
                ComposeUiKt.KeyboardPreview((KeyboardTheme) this.primary, (List) this.secondary, (W.q_2) this.extra, composer, K.d_2.W(this.changedFlags | 1));
                return C2.C.a;
            }
        }
    }
}
