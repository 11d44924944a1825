/*
 * Renders the screen for one navigation destination as a Compose content lambda: invoke switches
 * on the destination's ordinal, opens replace groups and calls the matching screen composable with
 * the shared LanguageEngine. Screens that lead elsewhere get callbacks built from the AppNavigator
 * and kept in composer slots, so the same callback object survives recompositions until the
 * navigator changes, or for the translate host until onBack changes too. The version destination
 * hands versionTaps to a CounterAction and reads transition during composition. Every path,
 * including the throwing default, keeps startReplaceGroup and endReplaceGroup calls matched.
 */
package app.ime.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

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
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NavGraphContent implements Function2<Composer, Integer, Unit> {
    /**
     * Only its ordinal is used, so the order of the ActionKind constants decides which screen each
     * value shows, and an ordinal above 22 reaches the throwing default.
     */
    public final ActionKind destination;
    public final LanguageEngine graph;
    public final UiState uiState;
    public final ImeSettingsSnapshot settings;
    public final AppNavigator navigator;
    /**
     * Called only by the translate host's back callback, when the navigator's back stack holds one
     * entry or none.
     */
    public final Function0<Unit> onBack;
    /**
     * When false, the version text receives a null callback instead of the tap counter.
     */
    public final boolean enabled;
    /**
     * Unboxed on every composition of the version destination, so it must hold a non-null Boolean
     * there.
     */
    public final MutableState<Boolean> transition;
    /**
     * Shared with CounterAction kind 0, which adds one to it on each call.
     */
    public final MutableIntState versionTaps;

    /**
     * Stores the captured values as given; no argument is checked here.
     */
    public NavGraphContent(ActionKind destination, LanguageEngine graph, UiState uiState, ImeSettingsSnapshot settings, AppNavigator navigator, Function0<Unit> onBack, boolean enabled, MutableState<Boolean> transition, MutableIntState versionTaps) {
        this.destination = destination;
        this.graph = graph;
        this.uiState = uiState;
        this.settings = settings;
        this.navigator = navigator;
        this.onBack = onBack;
        this.enabled = enabled;
        this.transition = transition;
        this.versionTaps = versionTaps;
    }

    @Override
    public final Unit invoke(Composer composer, Integer obj2) {
        // Each branch reuses this for its own changed checks; no value carries over from one
        // branch to another.
        boolean changed;
        // Skip this group when nothing changed and the composer allows skipping.
        if ((obj2.intValue() & 3) == 2 && composer.getSkipping()) {
            // Reached when obj2 & 3 equals 2, for example obj2 of 6 gives 6 & 3 = 2, while 1 or 3
            // always draws the screen. Skipping leaves every slot and remembered callback from the
            // previous pass in place.
            composer.skipToGroupEnd();
        } else {
            // Every branch opens an outer group with startReplaceGroup and closes it with
            // endReplaceGroup. Branches that remember a callback open and close one inner group
            // around it. Each start must stay paired with exactly one end, or the composer's group
            // nesting falls out of step.
            switch (this.destination.ordinal()) {
                case 0:
                    // Each branch uses its own outer key, so switching destinations replaces the
                    // previous screen's slots instead of reusing them under a different layout.
                    composer.startReplaceGroup(-1328585192);
                    composer.startReplaceGroup(-1328579205);
                    AppNavigator appNavigator = this.navigator;
                    // The callback is rebuilt only when the navigator differs from the recorded
                    // one or the slot is still empty. Otherwise the stored instance is reused
                    // across recompositions.
                    changed = composer.changed(appNavigator);
                    // Yields what this slot held after the previous pass, or
                    // Composer.Companion.getEmpty() on the first pass.
                    Object G = composer.rememberedValue();
                    if (changed || G == Composer.Companion.getEmpty()) {
                        // The lambda captures the local navigator, so a rebuilt callback always
                        // forwards to the navigator seen in the composition that built it.
                        G = (Function1<ActionKind, Unit>) destination -> {
                            appNavigator.navigate(destination);
                            return Unit.INSTANCE;
                        };
                        // Once stored, the callback is reused on later passes for as long as the
                        // navigator compares unchanged.
                        composer.updateRememberedValue(G);
                    }
                    composer.endReplaceGroup();
                    SettingsScreens.SettingsPanel(this.graph, this.uiState, this.settings, (Function1<ActionKind, Unit>) G, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Translate host: gets a navigate callback and a back callback, and each is
                // remembered in its own inner group so the two slots keep a fixed order.
                case 1:
                    composer.startReplaceGroup(-1328575650);
                    composer.startReplaceGroup(-1328573029);
                    AppNavigator appNavigator2 = this.navigator;
                    changed = composer.changed(appNavigator2);
                    Object obj4 = composer.rememberedValue();
                    if (changed || obj4 == Composer.Companion.getEmpty()) {
                        obj4 = (Function1<ActionKind, Unit>) destination -> {
                            appNavigator2.navigate(destination);
                            return Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(obj4);
                    }
                    composer.endReplaceGroup();
                    // This second inner group holds the back callback, which depends on two inputs
                    // instead of one.
                    composer.startReplaceGroup(-1328566811);
                    Function0<Unit> action = this.onBack;
                    // Uses | rather than || so both changed calls always run and each records its
                    // value.
                    // The callback is rebuilt when either onBack or the navigator changes.
                    changed = composer.changed(action) | composer.changed(appNavigator2);
                    Object G3 = composer.rememberedValue();
                    if (changed || G3 == Composer.Companion.getEmpty()) {
                        // Leaves the page: back to the page below, or through onBack when it is
                        // the only one.
                        G3 = (Function0<Unit>) () -> {
                            // Example: a back stack of two entries has size 2 and is popped to the
                            // lower page, while a stack of size 1 hands control to onBack instead
                            // of popping its last entry.
                            if (appNavigator2.getBackStack().size() > 1) {
                                appNavigator2.pop();
                            } else {
                                action.invoke();
                            }
                            return Unit.INSTANCE;
                        };
                        composer.updateRememberedValue(G3);
                    }
                    composer.endReplaceGroup();
                    TranslateScreens.TranslateNavHost(this.graph, (Function1<ActionKind, Unit>) obj4, (Function0<Unit>) G3, composer, 0);

                    composer.endReplaceGroup();
                    break;

                // Dictionary panel: NavigateAction kind 2 navigates to ACCOUNT when called.
                case 2:
                    composer.startReplaceGroup(-1328560266);
                    composer.startReplaceGroup(-1328557162);
                    AppNavigator appNavigator3 = navigator;
                    changed = composer.changed(appNavigator3);
                    Object obj6 = composer.rememberedValue();
                    if (changed || obj6 == Composer.Companion.getEmpty()) {
                        // A NavigateAction takes no arguments, so the screen cannot choose the
                        // target; the target is fixed by the kind given here.
                        obj6 = new NavigateAction(appNavigator3, 2);
                        composer.updateRememberedValue(obj6);
                    }
                    composer.endReplaceGroup();
                    ImeUiHelpers.ComposeDictionaryPanel(graph, (Function0<Unit>) obj6, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Backup settings: NavigateAction kind 3 also navigates to ACCOUNT.
                case 3:
                    composer.startReplaceGroup(-1328553098);
                    composer.startReplaceGroup(-1328549994);
                    AppNavigator appNavigator4 = navigator;
                    changed = composer.changed(appNavigator4);
                    Object obj8 = composer.rememberedValue();
                    if (changed || obj8 == Composer.Companion.getEmpty()) {
                        obj8 = new NavigateAction(appNavigator4, 3);
                        composer.updateRememberedValue(obj8);
                    }
                    composer.endReplaceGroup();
                    AppUiHelpers.BackupSettingsScreen(graph, (Function0<Unit>) obj8, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Screens without a callback need only the outer group, with one start and one
                // end.
                case 4:
                    composer.startReplaceGroup(-1328545978);
                    FuzzyPinyinSettings.PinyinSettingsScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 5:
                    composer.startReplaceGroup(-1328543200);
                    SettingsComposables.SettingsPanel(this.graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // License module card: NavigateAction kind 4 navigates to SYMBOLS.
                case 6:
                    composer.startReplaceGroup(-1328540419);
                    composer.startReplaceGroup(-1328537098);
                    AppNavigator appNavigator5 = navigator;
                    changed = composer.changed(appNavigator5);
                    Object obj10 = composer.rememberedValue();
                    if (changed || obj10 == Composer.Companion.getEmpty()) {
                        obj10 = new NavigateAction(appNavigator5, 4);
                        composer.updateRememberedValue(obj10);
                    }
                    composer.endReplaceGroup();
                    DeviceLicenseUi.ModuleCard(graph, (Function0<Unit>) obj10, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 7:
                    composer.startReplaceGroup(-1328533124);
                    KeyboardPanelKt.keyboardScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 8:
                    composer.startReplaceGroup(-1328530721);
                    ComposeUiUtils.setupGraph(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 9:
                    composer.startReplaceGroup(-1328528257);
                    ComposeScreens.ScreenContent(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 10:
                    composer.startReplaceGroup(-1328525892);
                    DeviceLicenseUi.DrawerContent(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 11:
                    composer.startReplaceGroup(-1328523489);
                    AppUtils.DataResetScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 12:
                    composer.startReplaceGroup(-1328520960);
                    ImeUiHelpers.ComposeGraphContent(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Voice balance: NavigateAction kind 5 navigates to MEMBER.
                case 13:
                    composer.startReplaceGroup(-1328518584);
                    composer.startReplaceGroup(-1328517995);
                    AppNavigator appNavigator6 = navigator;
                    changed = composer.changed(appNavigator6);
                    Object obj12 = composer.rememberedValue();
                    if (changed || obj12 == Composer.Companion.getEmpty()) {
                        obj12 = new NavigateAction(appNavigator6, 5);
                        composer.updateRememberedValue(obj12);
                    }
                    composer.endReplaceGroup();
                    AppUiHelpers.VoiceBalanceScreen(graph, (Function0<Unit>) obj12, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 14:
                    composer.startReplaceGroup(-1328514949);
                    AppUiKt.UserPhraseScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 15:
                    composer.startReplaceGroup(-1328512642);
                    AppUiKt.AppGraphHost(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Login graph: kind 6 falls into NavigateAction's default branch, which navigates
                // to ACCOUNT.
                case 16:
                    composer.startReplaceGroup(-1328510256);
                    composer.startReplaceGroup(-1328507338);
                    AppNavigator appNavigator7 = navigator;
                    changed = composer.changed(appNavigator7);
                    Object obj14 = composer.rememberedValue();
                    if (changed || obj14 == Composer.Companion.getEmpty()) {
                        obj14 = new NavigateAction(appNavigator7, 6);
                        composer.updateRememberedValue(obj14);
                    }
                    composer.endReplaceGroup();
                    ComposeUiUtils.setupLoginGraph(graph, (Function0<Unit>) obj14, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 17:
                    composer.startReplaceGroup(-1328500737);
                    ImeUiHelpers.ComposeSubtitleRow(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 18:
                    composer.startReplaceGroup(-1328503326);
                    ComposeUiKt.ContentScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 19:
                    composer.startReplaceGroup(-1328498306);
                    TranslateScreens.TranslateScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 20:
                    composer.startReplaceGroup(-1328495966);
                    // The permissions request is the only screen here that is not given the graph.
                    KeyboardComposables.permissionsRequest(composer, 0);
                    composer.endReplaceGroup();
                    break;

                case 21:
                    composer.startReplaceGroup(-1328493599);
                    KeyboardComposables.aboutScreen(graph, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // Version text: shows the current value of transition and, when enabled, is given
                // a remembered counter callback.
                case 22:
                    composer.startReplaceGroup(-1328491078);
                    // Reading the state during composition subscribes this content to it, so a
                    // change to transition causes this branch to recompose.
                    boolean booleanValue = ((Boolean) transition.getValue()).booleanValue();
                    // This middle group opens on both paths, so the outer group's slot layout does
                    // not depend on enabled; only the inner group comes and goes with it.
                    composer.startReplaceGroup(-1328487974);
                    Object G9;
                    if (enabled) {
                        composer.startReplaceGroup(-1328487365);
                        Object G10 = composer.rememberedValue();
                        // The slot is compared only against empty, not against versionTaps. The first
                        // CounterAction is therefore kept for as long as the slot lives.
                        if (G10 == Composer.Companion.getEmpty()) {
                            G10 = new CounterAction(versionTaps, 0);
                            composer.updateRememberedValue(G10);
                        }
                        G9 = (Function0<Unit>) G10;
                        composer.endReplaceGroup();
                    } else {
                        // With enabled false, no slot is read or written and AppVersionText
                        // receives null.
                        G9 = null;
                    }
                    composer.endReplaceGroup();
                    DeviceLicenseUi.AppVersionText(booleanValue, (Function0<Unit>) G9, composer, 0);
                    composer.endReplaceGroup();
                    break;

                // The group is closed before throwing so the group calls stay balanced.
                default:
                    composer.startReplaceGroup(-1328584583);
                    composer.endReplaceGroup();
                    // Reached only for an ordinal outside 0 through 22.
                    throw new NoWhenBranchMatchedException();
            }
        }
        // Returns Unit after either skipping or drawing exactly one screen; the throwing case
        // never reaches this line.
        return Unit.INSTANCE;
    }
}
