/*
 * Composes one of two settings sections from captured state; the constructor used fixes the mode.
 * Mode 0 shows a single action entry whose click handler, an EntryClickAction, is kept across
 * recompositions. Mode 1 shows a switch bound to learningEnabled. While that flag is on, it adds a
 * second action entry backed by ClearLearningAction, and it shows the permission dialog whenever
 * the PermissionFlow's dialogVisible is true. Each handler is rebuilt only when one of its keyed
 * inputs changes or no remembered value exists yet.
 */
package app.ui3;

import C2.Unit;
import K.Composer;
import K.MutableState;
import K.State;
import R2.Function0;
import R2.Function2;
import android.content.Context;
import app.compose.SettingsComponents;
import app.ime.ImeSettingsSnapshot;
import app.ime.LanguageEngine;
import app.translate.ui.TranslateScreens;
import app.ui2.PermissionFlow;
import app.bridge.AppUiHelpers;
import ime.ui.compose.EntryFactory;
import util.list.SettingsStore;

public final class SettingsScreenLambda implements Function2 {
    /**
     * Either 0 or 1. The Object fields title, target and scope hold different types in each mode
     * and are cast to match, so a mode paired with the wrong objects fails at the cast.
     */
    public final int mode;
    public final MutableState state;
    public final Object title;
    public final LanguageEngine navigator;
    public final MutableState flagState;
    public final MutableState flagLoading;
    public final Context context;
    public final Object target;
    public final Object scope;

    /**
     * Mode 0: title holds a SettingsStore, while target and scope hold MutableStates.
     */
    public SettingsScreenLambda(MutableState state, MutableState flagState, MutableState flagLoading, MutableState target, MutableState scope, LanguageEngine navigator, Context context, SettingsStore title) {
        this.mode = 0;
        this.state = state;
        this.title = title;
        this.navigator = navigator;
        this.flagState = flagState;
        this.flagLoading = flagLoading;
        this.context = context;
        this.target = target;
        this.scope = scope;
    }

    @Override // R2.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                {
                    Composer composer = (Composer) obj;
                    // When the inputs are unchanged and the composer is skipping, the whole group
                    // is skipped.
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String str = app.ezn.E.stringResource(2131427903, composer);
                        String str2 = app.ezn.E.stringResource(2131427904, composer);
                        composer.Q(-809549633);
                        boolean changedState = composer.changed(this.state);
                        SettingsStore settingsStore = (SettingsStore) this.title;
                        // Using | rather than || makes every changed and changedInstance call run
                        // on each pass, so the sequence of checks stays the same from one
                        // composition to the next.
                        boolean changed = changedState | composer.changedInstance(settingsStore) | composer.changedInstance(this.navigator) | composer.changed(this.flagState) | composer.changed(this.flagLoading) | composer.changedInstance(this.context);
                        Object rememberedValue = composer.rememberedValue();
                        // A new EntryClickAction is built when any key changed or the remembered
                        // value equals K.l_2.a; otherwise the earlier instance is reused.
                        if (changed || rememberedValue == K.l_2.a) {
                            MutableState scope = (MutableState) this.scope;
                            Context context = this.context;
                            MutableState flagState = this.flagState;
                            MutableState state = this.state;
                            MutableState target = (MutableState) this.target;
                            LanguageEngine navigator = this.navigator;
                            MutableState flagLoading = this.flagLoading;
                            // The arguments go in a different order from the fields, with the
                            // SettingsStore last.
                            rememberedValue = new EntryClickAction(state, target, flagState, flagLoading, scope, navigator, context, settingsStore);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        X2.e_2 action = (X2.e_2) rememberedValue;
                        composer.p(false);
                        // The remembered value was held as X2.e_2 and is passed here as a
                        // Function0, so the stored object must satisfy both casts.
                        SettingsComponents.ActionEntry(str, null, null, str2, (Function0) action, null, composer, 0, 38);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Composer composer = (Composer) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        String str = app.ezn.E.stringResource(2131427529, composer);
                        j0.e_2 icon = TranslateScreens.toggleEntryIcon();
                        State settingsState = this.state;
                        // learningEnabled is read here for the switch and again below for the
                        // extra entry. Both reads come from the same state, so the switch and the
                        // entry stay in step.
                        boolean checked = ((ImeSettingsSnapshot) settingsState.getValue()).learningEnabled;
                        composer.Q(-1417560219);
                        LanguageEngine navigator = this.navigator;
                        boolean changedNavigator = composer.changedInstance(navigator);
                        Context context = this.context;
                        // The toggle handler is keyed on navigator, context and permissionFlow
                        // only.
                        boolean changed = changedNavigator | composer.changedInstance(context);
                        PermissionFlow permissionFlow = (PermissionFlow) this.target;
                        boolean changed2 = changed | composer.changedInstance(permissionFlow);
                        Object rememberedValue = composer.rememberedValue();
                        // Fetched once and used by both remember checks in this branch.
                        K.W_2 empty = K.l_2.a;
                        if (changed2 || rememberedValue == empty) {
                            MutableState flagState = this.flagState;
                            rememberedValue = new LearningToggleAction(navigator, context, permissionFlow, flagState);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        // Held as R2.c_2 and passed as the switch's change callback.
                        R2.c_2 onCheckedChange = (R2.c_2) rememberedValue;
                        composer.p(false);
                        SettingsComponents.SwitchEntry(str, checked, null, icon, null, onCheckedChange, composer, 0, 20);
                        composer.Q(-1417549616);
                        // The clear entry exists only while learningEnabled is true. Turning the
                        // setting off removes the entry, and its remembered handler, from the
                        // composition.
                        if (((ImeSettingsSnapshot) settingsState.getValue()).learningEnabled) {
                            String str2 = app.ezn.E.stringResource(2131427530, composer);
                            j0.e_2 icon2 = EntryFactory.actionEntryIcon();
                            composer.Q(-1417542387);
                            // Unlike the toggle handler, this one is also keyed on settingsState
                            // and on the two captured strings.
                            boolean changed3 = composer.changedInstance(context) | composer.changedInstance(navigator) | composer.changed(settingsState) | composer.changed((String) this.scope) | composer.changed((String) this.title)
                                    | composer.changedInstance(permissionFlow);
                            Object rememberedValue2 = composer.rememberedValue();
                            if (changed3 || rememberedValue2 == empty) {
                                MutableState state = this.state;
                                String scope = (String) this.scope;
                                Context context2 = this.context;
                                LanguageEngine navigator2 = this.navigator;
                                MutableState flagLoading = this.flagLoading;
                                String title = (String) this.title;
                                MutableState flagState = this.flagState;
                                // ClearLearningAction takes flagLoading first and the two strings
                                // last, an order that differs from the fields.
                                rememberedValue2 = new ClearLearningAction(flagLoading, state, flagState, permissionFlow, navigator2, context2, scope, title);
                                composer.updateRememberedValue(rememberedValue2);
                            }
                            Function0 onClick = (Function0) rememberedValue2;
                            composer.p(false);
                            SettingsComponents.ActionEntry(str2, null, icon2, null, onClick, null, composer, 0, 42);
                        }
                        composer.p(false);
                        // Checked on every pass in mode 1, outside the learningEnabled group, so
                        // the dialog can show even while learning is off.
                        if ((Boolean) permissionFlow.dialogVisible.getValue()) {
                            AppUiHelpers.PermissionDialog(permissionFlow, null, composer, 0);
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Mode 1: target holds the PermissionFlow, while scope and title hold Strings.
     */
    public SettingsScreenLambda(MutableState state, MutableState flagState, MutableState flagLoading, PermissionFlow target, LanguageEngine navigator, Context context, String scope, String title) {
        this.mode = 1;
        this.navigator = navigator;
        this.context = context;
        this.target = target;
        this.state = state;
        this.scope = scope;
        this.title = title;
        this.flagState = flagState;
        this.flagLoading = flagLoading;
    }
}
