/*
 * Suspend lambda that calls ComposeUiKt.refreshPhrases with its captured arguments, but only when
 * items is null; a non-null list, even an empty one, makes it a no-op. create copies every
 * captured field into a fresh instance bound to the given continuation, and invoke runs
 * invokeSuspend on that copy with Unit. The body never returns COROUTINE_SUSPENDED, so each run
 * completes in one pass and returns Unit.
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
import util.list.c_2;
import app.ime.LanguageEngine;
import app.compose.ui.ComposeUiKt;

public final class RefreshPhrasesCoroutine extends SuspendLambda implements Function2 {
    public final List items;
    /**
     * Forwarded as the first argument to refreshPhrases.
     */
    public final boolean trailingArgs;
    public final c_2 scope;
    public final LanguageEngine viewModel;
    public final String initialLabel;
    public final String presetLabel;
    public final c0_2 state;
    public final c0_2 phrase;

    public RefreshPhrasesCoroutine(final List items,
                                   final boolean trailingArgs,
                                   final c_2 scope,
                                   final LanguageEngine vm,
                                   final String initialLabel,
                                   final String presetLabel,
                                   final c0_2 ms2,
                                   final c0_2 phrase,
                                   final Continuation continuation) {
        // Arity 2 matches the Function2 shape of invoke, which takes a scope and a continuation.
        super(2, continuation);
        this.items = items;
        this.trailingArgs = trailingArgs;
        this.scope = scope;
        this.viewModel = vm;
        this.initialLabel = initialLabel;
        this.presetLabel = presetLabel;
        this.state = ms2;
        this.phrase = phrase;
    }

    @Override
    public final Continuation<Unit> create(final Object value,
                                           final Continuation<?> continuation) {
        // A new instance per start keeps this one usable as a template, since each run gets its
        // own continuation.
        return new RefreshPhrasesCoroutine(this.items, this.trailingArgs, this.scope,
                this.viewModel, this.initialLabel, this.presetLabel,
                this.state, this.phrase, continuation);
    }

    @Override
    public final Object invoke(Object target, Object additionalContext) {
        // The arguments are cast to CoroutineScope and Continuation, so other types throw
        // ClassCastException before the body runs.
        return ((RefreshPhrasesCoroutine) this.create((CoroutineScope) target,
                (Continuation<?>) additionalContext)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resumed value is passed to throwIfFailure before any field is read.
        TranslateScreens.throwIfFailure(value);
        List<?> items = this.items;
        // Nothing loaded yet: refresh the phrases.
        if (items == null) {
            boolean trailing = this.trailingArgs;
            c_2 scope = this.scope;
            LanguageEngine vm = this.viewModel;
            String initial = this.initialLabel;
            String preset = this.presetLabel;
            c0_2 s10 = this.state;
            c0_2 s11 = this.phrase;
            ComposeUiKt.refreshPhrases(trailing, scope, vm, initial, preset, s10, s11);
        }
        return Unit.a;
    }
}
