/*
 * Serves as a no-argument callback that starts one of two background jobs with the same inputs: a
 * TranslateRequestJob for kind 0, or a DeleteBackupTask for any other kind. Both jobs receive the
 * language, status state, engine, context, input state and output state in that order, plus a
 * trailing null. Both are started through c3.x_2.v in the captured scope.
 */
package app.ui3;

import android.content.Context;
import app.ime.Language;
import app.ime.LanguageEngine;

/** Clears a state and launches the job chosen by kind in the given scope. */
public final class ScopeLaunchAction implements R2.a_2 {
    public final int kind;
    public final h3.c_2 scope;
    public final K.c0_2 clearedState;
    public final Language language;
    public final K.c0_2 statusState;
    public final LanguageEngine engine;
    public final Context context;
    public final K.c0_2 inputState;
    public final K.c0_2 outputState;

    public ScopeLaunchAction(h3.c_2 scope, K.c0_2 clearedState, Language language, K.c0_2 statusState, LanguageEngine engine, Context context, K.c0_2 inputState, K.c0_2 outputState, int kind) {
        // kind is the last constructor parameter. The jobs also take their arguments in a
        // different order from this constructor: statusState comes ahead of engine and context,
        // and inputState and outputState come last.
        this.kind = kind;
        this.scope = scope;
        this.clearedState = clearedState;
        this.language = language;
        this.statusState = statusState;
        this.engine = engine;
        this.context = context;
        this.inputState = inputState;
        this.outputState = outputState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // The null is written on the calling thread before the job reaches the scope, so
                // the cleared value is already in place when the job starts.
                this.clearedState.setValue(null);
                Language language = this.language;
                K.c0_2 inputState = this.inputState;
                K.c0_2 outputState = this.outputState;
                K.c0_2 statusState = this.statusState;
                LanguageEngine engine = this.engine;
                Context context = this.context;
                TranslateRequestJob translateRequestJob = new TranslateRequestJob(language, statusState, engine, context, inputState, outputState, null);
                c3.x_2.v(this.scope, null, null, translateRequestJob, 3);
                break;
            }
            // Any kind other than 0, not only 1, launches the delete task.
            default: {
                this.clearedState.setValue(null);
                Language language = this.language;
                K.c0_2 inputState = this.inputState;
                K.c0_2 outputState = this.outputState;
                K.c0_2 statusState = this.statusState;
                LanguageEngine engine = this.engine;
                Context context = this.context;
                DeleteBackupTask deleteBackupTask = new DeleteBackupTask(language, statusState, engine, context, inputState, outputState, null);
                c3.x_2.v(this.scope, null, null, deleteBackupTask, 3);
                break;
            }
        }

        return C2.C.a;
    }
}
