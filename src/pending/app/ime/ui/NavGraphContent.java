package app.ime.ui;

import K.c0_2;
import K.g0_2;
import K.l_2;
import K.p_2;

import app.ai.BridgeFunction;
import app.ai.DeferredAction;
import app.bridge.AppUiHelpers;
import app.compose.ui.ComposeUiKt;
import app.ime.ImeSettingsSnapshot;
import app.ime.LanguageEngine;
import app.keyboard.ui.KeyboardComposables;
import app.keyboard.util.AppUtils;
import app.license.ui.DeviceLicenseUi;
import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;
import app.ui3.FuzzyPinyinSettings;
import app.ui3.KeyboardPanelKt;
import app.ui3.SettingsComposables;
import app.ui3.SettingsScreens;
import app.ui3.UiState;
import app.ui5.ComposeUiUtils;
import ime.ui.compose.ComposeScreens;
import ime.ui.compose.ImeUiHelpers;

/**
 * Renders the screen for destination, chosen by its ordinal. Ordinals 0 to 22 have a branch; any
 * other ordinal throws.
 */
public final class NavGraphContent implements R2.e_2 {
    public final ActionKind destination;
    public final LanguageEngine modifier;
    public final UiState navController;
    public final ImeSettingsSnapshot viewModel;
    public final AppNavigator navigator;
    public final R2.a_2 onBack;
    public final boolean enabled;
    public final c0_2 transition;
    public final g0_2 scope;

    public NavGraphContent(ActionKind destination, LanguageEngine modifier, UiState navController, ImeSettingsSnapshot viewModel, AppNavigator navigator, R2.a_2 onBack, boolean enabled, c0_2 transition, g0_2 scope) {
        this.destination = destination;
        this.modifier = modifier;
        this.navController = navController;
        this.viewModel = viewModel;
        this.navigator = navigator;
        this.onBack = onBack;
        this.enabled = enabled;
        this.transition = transition;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        boolean changed;
        p_2 composer = (p_2) obj;
        // Skip this group when nothing changed and the composer allows skipping.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.x()) {
            composer.L();
        } else {
            // Every branch opens an outer group with Q and closes it with p(false). Branches that
            // remember a callback open and close one inner group around it. Each Q must stay
            // paired with exactly one p(false), or the composer's group nesting falls out of step.
            switch (this.destination.ordinal()) {
                case 0:
                    composer.Q(-1328585192);
                    composer.Q(-1328579205);
                    AppNavigator appNavigator = this.navigator;
                    // The callback is rebuilt only when the navigator differs from the recorded
                    // one or the slot is still empty (l_2.a). Otherwise the stored instance is
                    // reused across recompositions.
                    changed = composer.f(appNavigator);
                    Object G = composer.G();
                    if (changed || G == l_2.a) {
                        G = new BridgeFunction(1, appNavigator, AppNavigator.class, "navigate", "navigate(Lcn/alsano/ime/app/AppDestination;)V", 0, 4);
                        composer.a0(G);
                    }
                    composer.p(false);
                    SettingsScreens.SettingsPanel(this.modifier, this.navController, this.viewModel, (R2.c_2) ((X2.e_2) G), composer, 0);
                    composer.p(false);
                    break;

                case 1:
                    composer.Q(-1328575650);
                    composer.Q(-1328573029);
                    AppNavigator appNavigator2 = this.navigator;
                    changed = composer.f(appNavigator2);
                    Object obj4 = composer.G();
                    if (changed || obj4 == l_2.a) {
                        obj4 = new BridgeFunction(1, appNavigator2, AppNavigator.class, "navigate", "navigate(Lcn/alsano/ime/app/AppDestination;)V", 0, 5);
                        composer.a0(obj4);
                    }
                    composer.p(false);
                    composer.Q(-1328566811);
                    R2.a_2 action = this.onBack;
                    // Uses | rather than || so both f calls always run and each records its value.
                    // The callback is rebuilt when either onBack or the navigator changes.
                    changed = composer.f(action) | composer.f(appNavigator2);
                    Object G3 = composer.G();
                    if (changed || G3 == l_2.a) {
                        G3 = new DeferredAction(action, 1, appNavigator2);
                        composer.a0(G3);
                    }
                    composer.p(false);
                    TranslateScreens.TranslateNavHost(this.modifier, (R2.c_2) ((X2.e_2) obj4), (R2.a_2) G3, composer, 0);

                    composer.p(false);
                    break;

                case 2:
                    composer.Q(-1328560266);
                    composer.Q(-1328557162);
                    // NavigateAction kinds differ per branch: ordinal 2 passes 2 and ordinal 3
                    // passes 3, both ACCOUNT. Ordinal 6 passes 4 (SYMBOLS), 13 passes 5 (MEMBER),
                    // and 16 passes 6 (ACCOUNT by default).
                    AppNavigator appNavigator3 = navigator;
                    changed = composer.f(appNavigator3);
                    Object obj6 = composer.G();
                    if (changed || obj6 == l_2.a) {
                        obj6 = new NavigateAction(appNavigator3, 2);
                        composer.a0(obj6);
                    }
                    composer.p(false);
                    ImeUiHelpers.ComposeDictionaryPanel(modifier, (R2.a_2) obj6, composer, 0);
                    composer.p(false);
                    break;

                case 3:
                    composer.Q(-1328553098);
                    composer.Q(-1328549994);
                    AppNavigator appNavigator4 = navigator;
                    changed = composer.f(appNavigator4);
                    Object obj8 = composer.G();
                    if (changed || obj8 == l_2.a) {
                        obj8 = new NavigateAction(appNavigator4, 3);
                        composer.a0(obj8);
                    }
                    composer.p(false);
                    AppUiHelpers.BackupSettingsScreen(modifier, (R2.a_2) obj8, composer, 0);
                    composer.p(false);
                    break;

                // Screens without a callback need only the outer group, with one Q and one
                // p(false).
                case 4:
                    composer.Q(-1328545978);
                    FuzzyPinyinSettings.PinyinSettingsScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 5:
                    composer.Q(-1328543200);
                    SettingsComposables.SettingsPanel(this.modifier, composer, 0);
                    composer.p(false);
                    break;

                case 6:
                    composer.Q(-1328540419);
                    composer.Q(-1328537098);
                    AppNavigator appNavigator5 = navigator;
                    changed = composer.f(appNavigator5);
                    Object obj10 = composer.G();
                    if (changed || obj10 == l_2.a) {
                        obj10 = new NavigateAction(appNavigator5, 4);
                        composer.a0(obj10);
                    }
                    composer.p(false);
                    DeviceLicenseUi.ModuleCard(modifier, (R2.a_2) obj10, composer, 0);
                    composer.p(false);
                    break;

                case 7:
                    composer.Q(-1328533124);
                    KeyboardPanelKt.keyboardScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 8:
                    composer.Q(-1328530721);
                    ComposeUiUtils.setupGraph(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 9:
                    composer.Q(-1328528257);
                    ComposeScreens.ScreenContent(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 10:
                    composer.Q(-1328525892);
                    DeviceLicenseUi.DrawerContent(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 11:
                    composer.Q(-1328523489);
                    AppUtils.ModelSettingsSection(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 12:
                    composer.Q(-1328520960);
                    ImeUiHelpers.ComposeGraphContent(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 13:
                    composer.Q(-1328518584);
                    composer.Q(-1328517995);
                    AppNavigator appNavigator6 = navigator;
                    changed = composer.f(appNavigator6);
                    Object obj12 = composer.G();
                    if (changed || obj12 == l_2.a) {
                        obj12 = new NavigateAction(appNavigator6, 5);
                        composer.a0(obj12);
                    }
                    composer.p(false);
                    AppUiHelpers.VoiceBalanceScreen(modifier, (R2.a_2) obj12, composer, 0);
                    composer.p(false);
                    break;

                case 14:
                    composer.Q(-1328514949);
                    AppUiKt.UserPhraseScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 15:
                    composer.Q(-1328512642);
                    AppUiKt.AppGraphHost(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 16:
                    composer.Q(-1328510256);
                    composer.Q(-1328507338);
                    AppNavigator appNavigator7 = navigator;
                    changed = composer.f(appNavigator7);
                    Object obj14 = composer.G();
                    if (changed || obj14 == l_2.a) {
                        obj14 = new NavigateAction(appNavigator7, 6);
                        composer.a0(obj14);
                    }
                    composer.p(false);
                    ComposeUiUtils.setupLoginGraph(modifier, (R2.a_2) obj14, composer, 0);
                    composer.p(false);
                    break;

                case 17:
                    composer.Q(-1328500737);
                    ImeUiHelpers.ComposeSubtitleRow(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 18:
                    composer.Q(-1328503326);
                    ComposeUiKt.ContentScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 19:
                    composer.Q(-1328498306);
                    TranslateScreens.TranslateScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 20:
                    composer.Q(-1328495966);
                    KeyboardComposables.permissionsRequest(0, composer);
                    composer.p(false);
                    break;

                case 21:
                    composer.Q(-1328493599);
                    KeyboardComposables.aboutScreen(modifier, composer, 0);
                    composer.p(false);
                    break;

                case 22:
                    composer.Q(-1328491078);
                    // Read each time this branch runs, so the current transition value is what
                    // gets passed on.
                    boolean booleanValue = ((Boolean) transition.getValue()).booleanValue();
                    // This group wraps the conditional so the composer sees one group here whether
                    // or not enabled is set. The inner group below exists only when enabled.
                    composer.Q(-1328487974);
                    Object G9;
                    if (enabled) {
                        composer.Q(-1328487365);
                        Object G10 = composer.G();
                        // The slot is compared only against empty, not against scope. The first
                        // CounterAction is therefore kept for as long as the slot lives.
                        if (G10 == l_2.a) {
                            G10 = new CounterAction(scope, 0);
                            composer.a0(G10);
                        }
                        G9 = (R2.a_2) G10;
                        composer.p(false);
                    } else {
                        // When disabled, AppVersionText receives a null callback.
                        G9 = null;
                    }
                    composer.p(false);
                    DeviceLicenseUi.AppVersionText(booleanValue, (R2.a_2) G9, composer, 0);
                    composer.p(false);
                    break;

                // The group is closed before throwing so the Q and p(false) calls stay balanced.
                default:
                    composer.Q(-1328584583);
                    composer.p(false);
                    throw new C2.g_2();
            }
        }
        // Returned both when the group is skipped and when a screen is rendered.
        return C2.C.a;
    }
}
