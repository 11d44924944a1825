/*
 * Coroutine body that picks up a pending request left in two static fields of ComposeUiKt and
 * applies it to three Compose state holders. A non-null volatileStringK takes precedence: it is
 * looked up as a user phrase and, if found, becomes the phrase state with empty text. Otherwise a
 * non-null volatileStringJ becomes the text with no phrase. Either way the loading flag is set
 * through setBooleanState. Both static fields are cleared on every run, whatever they held.
 */
package app.ui3;

import K.c0_2;
import app.compose.ui.ComposeUiKt;
import app.ime.LanguageEngine;
import app.translate.ui.TranslateScreens;
import app.ui.AppUiKt;
import cn.alsano.ime.core.UserPhrase;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PhraseLoadEffect
extends SuspendLambda
implements Function2 {
    public final LanguageEngine repository;
    public final c0_2 phraseState;
    public final c0_2 textState;
    public final c0_2 loadingState;

    public PhraseLoadEffect(LanguageEngine languageEngine, c0_2 mutableState, c0_2 mutableState2, c0_2 mutableState3, Continuation continuation) {
        super(2, continuation);
        this.repository = languageEngine;
        this.phraseState = mutableState;
        this.textState = mutableState2;
        this.loadingState = mutableState3;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        c0_2 mutableState = this.textState;
        c0_2 mutableState2 = this.loadingState;
        // Each start gets a new instance that shares the same engine and state holders.
        PhraseLoadEffect phraseLoadEffect = new PhraseLoadEffect(this.repository, this.phraseState, mutableState, mutableState2, continuation);
        return phraseLoadEffect;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Continuation continuation = (Continuation)object2;
        PhraseLoadEffect phraseLoadEffect = (PhraseLoadEffect)this.create((CoroutineScope)object, continuation);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so it runs to completion inside invoke, and invoke returns
        // Unit.
        phraseLoadEffect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        TranslateScreens.throwIfFailure(object);
        // Consume the pending values so they are handled only once
        String string2 = ComposeUiKt.volatileStringJ;
        String string3 = ComposeUiKt.volatileStringK;
        ComposeUiKt.volatileStringJ = null;
        ComposeUiKt.volatileStringK = null;
        // The K value is checked first. When it is set, J is ignored even if both were pending.
        if (string3 != null) {
            LanguageEngine languageEngine = this.repository;
            UserPhrase userPhrase = languageEngine.imeCore.findUserPhrase(string3);
            // When no user phrase matches, no state changes. J has already been cleared, so it is
            // dropped too.
            if (userPhrase != null) {
                c0_2 mutableState = this.phraseState;
                c0_2 mutableState2 = this.textState;
                c0_2 mutableState3 = this.loadingState;
                mutableState.setValue(userPhrase);
                // Text is emptied so that no text from an earlier request remains next to the
                // loaded phrase.
                mutableState2.setValue("");
                AppUiKt.setBooleanState(mutableState3, true);
            }
        } else if (string2 != null) {
            c0_2 mutableState = this.phraseState;
            // The phrase is cleared so that only the text from J is held, and no phrase from an
            // earlier request.
            mutableState.setValue(null);
            mutableState = this.textState;
            mutableState.setValue(string2);
            mutableState = this.loadingState;
            AppUiKt.setBooleanState(mutableState, true);
        }
        return Unit.INSTANCE;
    }
}
