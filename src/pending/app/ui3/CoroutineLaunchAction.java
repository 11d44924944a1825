package app.ui3;

import android.content.Context;
import app.ime.Language;
import app.ime.LanguageEngine;
import app.ime.SettingsStore;
import app.ui.AppUiKt;
import app.galretix.GalreTixMeta;

/**
 * Each constructor fixes kind, and the Object fields hold different types for each kind. invoke
 * casts them back, so a field must hold what its kind's constructor stores.
 */
public final class CoroutineLaunchAction implements R2.a_2 {
    public final int kind;
    public final Object stateOrRow;
    public final Object scopeOrText;
    public final LanguageEngine engine;
    public final Object languageOrText;
    public final Object contextOrText;
    public final K.c0_2 flagState;
    public final K.c0_2 resultState;

    public CoroutineLaunchAction(h3.c_2 scope, K.c0_2 flagState, Language language, K.c0_2 resultState, LanguageEngine engine, K.c0_2 state, Context context) {
        this.kind = 0;
        this.scopeOrText = scope;
        this.flagState = flagState;
        this.languageOrText = language;
        this.resultState = resultState;
        this.engine = engine;
        this.stateOrRow = state;
        this.contextOrText = context;
    }

    /**
     * Kind 1: stateOrRow holds the pack row, and the two strings go to languageOrText and
     * contextOrText in that order.
     */
    public CoroutineLaunchAction(PackRow packRow, h3.c_2 scope, LanguageEngine engine, String str, String str2, K.c0_2 flagState, K.c0_2 resultState) {
        this.kind = 1;
        this.stateOrRow = packRow;
        this.scopeOrText = scope;
        this.engine = engine;
        this.languageOrText = str;
        this.contextOrText = str2;
        this.flagState = flagState;
        this.resultState = resultState;
    }

    /**
     * Kind 2: scopeOrText and languageOrText hold the two strings, which reach launchOnce in that
     * order.
     */
    public CoroutineLaunchAction(LanguageEngine engine, K.c0_2 flagState, K.c0_2 resultState, Context context, K.c0_2 state, String str, String str2) {
        this.kind = 2;
        this.engine = engine;
        this.flagState = flagState;
        this.resultState = resultState;
        this.contextOrText = context;
        this.stateOrRow = state;
        this.scopeOrText = str;
        this.languageOrText = str2;
    }


    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Kind 0 sets flagState to null before the coroutine is created.
                flagState.setValue(null);
                Language language = (Language) languageOrText;
                K.c0_2 state = (K.c0_2) stateOrRow;
                Context context = (Context) contextOrText;
                SaveCredentialsCoroutine saveCredentialsCoroutine = new SaveCredentialsCoroutine(language, resultState, engine, state, context, null);
                c3.x_2.v((h3.c_2) scopeOrText, null, null, saveCredentialsCoroutine, 3);
                break;
            }
            case 1: {
                GalreTixMeta meta = ((PackRow) stateOrRow).meta;
                // A row without meta does nothing, and both states are left as they were.
                if (meta != null) {
                    BackupRestoreTask backupRestoreTask = new BackupRestoreTask(meta, engine, (String) languageOrText, (String) contextOrText, flagState, resultState, null);
                    c3.x_2.v((h3.c_2) scopeOrText, null, null, backupRestoreTask, 3);
                }
                break;
            }
            default: {
                // Stores setting 18 as true, then runs the launch once if the flag is still set
                SettingsStore settings = engine.settings;
                X2.h_2 property = SettingsStore.propertyDelegates[18];
                settings.contactsDict.setValue(property, true);
                K.c0_2 mutableState2 = flagState;
                // The flag is cleared before launchOnce, so a later invoke while it is false only
                // rewrites the setting.
                if ((Boolean) mutableState2.getValue()) {
                    mutableState2.setValue(Boolean.FALSE);
                    AppUiKt.launchOnce(resultState, (K.c0_2) stateOrRow, engine, (Context) contextOrText, (String) scopeOrText, (String) languageOrText);
                }
                break;
            }
        }

        return C2.C.a;
    }
}
