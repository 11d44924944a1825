/*
 * Bundles one of three click actions in a single Function0. The constructor used fixes kind at 0,
 * 1 or 2 and decides what type each shared Object field holds, and invoke switches on kind and
 * casts those fields back. Kind 0 clears flagState and launches a BackupRestoreTask in the given
 * scope. Kind 1 launches a SaveCredentialsCoroutine for a pack row that has meta. Kind 2 enables
 * the contacts dictionary setting and runs AppUiKt.launchOnce while flagState is true. Every path
 * returns kotlin.Unit.INSTANCE.
 */
package app.ui3;

import android.content.Context;
import app.ime.Language;
import app.ime.LanguageEngine;
import app.ime.SettingsStore;
import app.ui.AppUiKt;
import app.galretix.GalreTixMeta;
import androidx.compose.runtime.MutableState;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class CoroutineLaunchAction implements kotlin.jvm.functions.Function0 {
    /**
     * Set only by the constructors, and the casts in invoke depend on it. stateOrRow, scopeOrText,
     * languageOrText and contextOrText hold a state, scope, Language and Context for kind 0; a
     * PackRow, scope and two strings for kind 1; and a state, context and two strings for kind 2.
     */
    public final int kind;
    public final Object stateOrRow;
    public final Object scopeOrText;
    public final LanguageEngine engine;
    public final Object languageOrText;
    public final Object contextOrText;
    public final MutableState flagState;
    public final MutableState resultState;

    public CoroutineLaunchAction(CoroutineScope scope, MutableState flagState, Language language, MutableState resultState, LanguageEngine engine, MutableState state, Context context) {
        this.kind = 0;
        this.scopeOrText = scope;
        this.flagState = flagState;
        this.languageOrText = language;
        this.resultState = resultState;
        this.engine = engine;
        this.stateOrRow = state;
        this.contextOrText = context;
    }

    public CoroutineLaunchAction(PackRow packRow, CoroutineScope scope, LanguageEngine engine, String str, String str2, MutableState flagState, MutableState resultState) {
        this.kind = 1;
        this.stateOrRow = packRow;
        this.scopeOrText = scope;
        this.engine = engine;
        this.languageOrText = str;
        this.contextOrText = str2;
        this.flagState = flagState;
        this.resultState = resultState;
    }

    public CoroutineLaunchAction(LanguageEngine engine, MutableState flagState, MutableState resultState, Context context, MutableState state, String str, String str2) {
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
                // Cleared before the launch, so readers of flagState see null as soon as invoke
                // returns, whether or not the coroutine has started yet.
                flagState.setValue(null);
                Language language = (Language) languageOrText;
                MutableState state = (MutableState) stateOrRow;
                Context context = (Context) contextOrText;
                BackupRestoreTask restoreTask = new BackupRestoreTask(language, resultState, engine, state, context);
                // CoroutineStart.DEFAULT schedules the task in scopeOrText right away; the lambda
                // ignores its scope argument and hands only the continuation to restoreTask.
                BuildersKt.launch((CoroutineScope) scopeOrText, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, completion) -> restoreTask.invoke(completion));
                break;
            }
            case 1: {
                GalreTixMeta meta = ((PackRow) stateOrRow).getMeta();
                // A row without meta launches nothing, and the click falls through to the Unit
                // return.
                if (meta != null) {
                    SaveCredentialsCoroutine downloadTask = new SaveCredentialsCoroutine(meta, engine, (String) languageOrText, (String) contextOrText, flagState, resultState);
                    BuildersKt.launch((CoroutineScope) scopeOrText, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, downloadTask);
                }
                break;
            }
            default: {
                // Stores setting 18 as true, then runs the launch once if the flag is still set
                SettingsStore settings = engine.getSettings();
                // The setting is written on every click, even when the flag check below skips the
                // launch.
                settings.setContactsDict(true);
                MutableState mutableState2 = flagState;
                // The Boolean cast unboxes the value, so for kind 2 flagState must hold TRUE or
                // FALSE, not null. Writing FALSE before the call makes the launch one-shot: the
                // first click with TRUE launches, and a second click finds FALSE and skips
                // launchOnce.
                if ((Boolean) mutableState2.getValue()) {
                    mutableState2.setValue(Boolean.FALSE);
                    AppUiKt.launchOnce(resultState, (MutableState) stateOrRow, engine, (Context) contextOrText, (String) scopeOrText, (String) languageOrText);
                }
                break;
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
