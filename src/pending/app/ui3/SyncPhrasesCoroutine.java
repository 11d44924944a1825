/*
 * Suspend lambda that copies toolbarItems from the ImeSettingsSnapshot in settingsState into
 * toolbarItemsState, but only when editTargetState holds null. create copies the three state
 * holders into a fresh instance for each start. The body never suspends and returns Unit after one
 * pass.
 */
package app.ui3;

import java.util.List;
import J2.SuspendLambda;
import R2.Function2;
import K.c0_2;
import H2.Continuation;
import coroutine.CoroutineScope;
import C2.Unit;
import I2.CoroutineSingletons;
import app.translate.ui.TranslateScreens;
import app.ime.ImeSettingsSnapshot;
import app.ime.EditTarget;

public final class SyncPhrasesCoroutine extends SuspendLambda implements Function2 {
    public final c0_2 editTargetState;
    public final c0_2 settingsState;
    public final c0_2 toolbarItemsState;

    /**
     * The parameters are edit target, settings and toolbar items, in that order; swapping two
     * holders would break the casts in invokeSuspend.
     */
    public SyncPhrasesCoroutine(final c0_2 s10,
                                final c0_2 s11,
                                final c0_2 s12,
                                final Continuation continuation) {
        super(2, continuation);
        this.editTargetState = s10;
        this.settingsState = s11;
        this.toolbarItemsState = s12;
    }

    @Override
    public final Continuation<Unit> create(final Object value,
                                           final Continuation<?> continuation) {
        return new SyncPhrasesCoroutine(this.editTargetState, this.settingsState, this.toolbarItemsState, continuation);
    }

    @Override
    public final Object invoke(Object target, Object additionalContext) {
        return ((SyncPhrasesCoroutine) this.create((CoroutineScope) target,
                (Continuation<?>) additionalContext)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        TranslateScreens.throwIfFailure(value);
        // The value is cast to EditTarget, so any other non-null type throws ClassCastException.
        EditTarget snapshotResult = (EditTarget) this.editTargetState.getValue();
        // Only refresh the toolbar items while nothing is being edited.
        if (snapshotResult == null) {
            // A null snapshot here would throw NullPointerException when toolbarItems is read.
            ImeSettingsSnapshot snapshot = (ImeSettingsSnapshot) this.settingsState.getValue();
            List items = snapshot.toolbarItems;
            this.toolbarItemsState.setValue(items);
        }
        return Unit.a;
    }
}
