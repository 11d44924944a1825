/*
 * Adapts several screen-level composables to the Function2 shape that Compose calls with a
 * Composer and an int. The captured engine and flags sit in final fields, and each invoke draws
 * the screen chosen by kind into the Composer it is handed. Every branch passes the same engine
 * and the same adjusted flags, so kind changes only which composable runs, never its inputs.
 * Nothing is mutated, so invoking the same instance again redraws the same screen with the same
 * arguments.
 */
package app.ui3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.compose.ui.ComposeUiKt;
import app.ime.LanguageEngine;
import app.keyboard.ui.KeyboardComposables;
import app.keyboard.util.AppUtils;
import app.license.ui.DeviceLicenseUi;
import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;
import app.ui5.ComposeUiUtils;
import ime.ui.compose.ComposeScreens;
import ime.ui.compose.ImeUiHelpers;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScreenContent implements Function2 {
    /**
     * Read only by the switch in invoke, which maps it to a screen.
     */
    public final int kind;
    public final LanguageEngine manager;
    /**
     * Never changed in place. Each invoke derives a new value from it, so repeated calls pass the
     * same result to the screen.
     */
    public final int flags;

    /**
     * Parameters arrive as engine, flags, kind, and the stored kind comes from the last parameter.
     * Mixing up the two ints silently draws a different screen with odd flags.
     */
    public ScreenContent(LanguageEngine languageEngine, int n, int n2) {
        this.kind = n2;
        this.manager = languageEngine;
        this.flags = n;
    }

    /**
     * The second argument is unboxed in each branch, so a non-Integer throws ClassCastException.
     * Its value is then ignored, and only the captured flags shape the call.
     */
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer;
        // Kinds map to screens: 0 ComposeSubtitleRow, 1 ComposeGraphContent, 2 AppGraphHost, 3
        // ContentScreen, 4 aboutScreen, 5 setupGraph, 6 PinyinSettingsScreen, 7 SettingsPanel, 8
        // UserPhraseScreen, 9 ContactPermissionRequest, 10 DataResetScreen, 11
        // keyboardScreen, 12 DrawerContent, 13 TranslateScreen. Any other value, negative ones
        // included, draws ComposeScreens.ScreenContent.
        switch (this.kind) {
            default: {
                // A first argument that is not a Composer throws ClassCastException before any
                // screen is called.
                composer = (Composer)object;
                ((Integer)object2).intValue();
                // Every branch sets the low bit of flags, passes it through updateChangedFlags, and calls its
                // screen with the engine. For example, flags 6 becomes 7. Only the called screen
                // differs between branches.
                int n = this.flags | 1;
                // updateChangedFlags comes from the Compose runtime. The screen receives its
                // result, not the raw flags field.
                int n2 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                ComposeScreens.ScreenContent(languageEngine, composer, n2);
                return Unit.INSTANCE;
            }
            case 13: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n2 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                // Same argument order as every other branch: engine, composer, adjusted flags.
                TranslateScreens.TranslateScreen(languageEngine, composer, n2);
                return Unit.INSTANCE;
            }
            case 12: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n3 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                DeviceLicenseUi.DrawerContent(languageEngine, composer, n3);
                return Unit.INSTANCE;
            }
            case 11: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n4 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                // This is the only branch that calls into KeyboardPanelKt.
                KeyboardPanelKt.keyboardScreen(languageEngine, composer, n4);
                return Unit.INSTANCE;
            }
            case 10: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n5 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                AppUtils.DataResetScreen(languageEngine, composer, n5);
                return Unit.INSTANCE;
            }
            case 9: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n6 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                // Kinds 2, 8 and 9 call composables from the same AppUiKt class.
                AppUiKt.ContactPermissionRequest(languageEngine, composer, n6);
                return Unit.INSTANCE;
            }
            case 8: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n7 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                AppUiKt.UserPhraseScreen(languageEngine, composer, n7);
                return Unit.INSTANCE;
            }
            case 7: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n8 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                // Kind 7 passes the engine on like the other branches. Any settings it shows come
                // from that engine, not from this object.
                SettingsComposables.SettingsPanel(languageEngine, composer, n8);
                return Unit.INSTANCE;
            }
            case 6: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n9 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                FuzzyPinyinSettings.PinyinSettingsScreen(languageEngine, composer, n9);
                return Unit.INSTANCE;
            }
            case 5: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n10 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                ComposeUiUtils.setupGraph(languageEngine, composer, n10);
                return Unit.INSTANCE;
            }
            case 4: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n11 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                KeyboardComposables.aboutScreen(languageEngine, composer, n11);
                return Unit.INSTANCE;
            }
            case 3: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n12 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                ComposeUiKt.ContentScreen(languageEngine, composer, n12);
                return Unit.INSTANCE;
            }
            case 2: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n13 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                AppUiKt.AppGraphHost(languageEngine, composer, n13);
                return Unit.INSTANCE;
            }
            case 1: {
                composer = (Composer)object;
                ((Integer)object2).intValue();
                int n = this.flags | 1;
                int n14 = RecomposeScopeImplKt.updateChangedFlags(n);
                LanguageEngine languageEngine = this.manager;
                ImeUiHelpers.ComposeGraphContent(languageEngine, composer, n14);
                return Unit.INSTANCE;
            }
            // Kind 0 has no body inside the switch and falls through to the statements after it.
            case 0: 
        }
        // Kind 0 path. It mirrors the cases above and differs only in calling ComposeSubtitleRow.
        composer = (Composer)object;
        ((Integer)object2).intValue();
        int n = this.flags | 1;
        int n15 = RecomposeScopeImplKt.updateChangedFlags(n);
        LanguageEngine languageEngine = this.manager;
        // As in every branch, Unit is returned whatever the composable does.
        ImeUiHelpers.ComposeSubtitleRow(languageEngine, composer, n15);
        return Unit.INSTANCE;
    }
}
