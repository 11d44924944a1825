/*
 * Holds the arguments for a dictionary download so that a click can start it later. The
 * constructor copies eight values into final fields, and invoke reads seven of them back in the
 * order the download call expects. It returns Unit, which is what Function0 requires.
 */
package app.ui3;

import app.compose.ui.ComposeUiKt;
import app.ime.LanguageEngine;
import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

/**
 * Click action that always forwards its captured values to ComposeUiKt.launchDictionaryDownload. kind is
 * stored but never read.
 */
public final class MenuKeyListener implements Function0 {

    public final int kind;
    public final boolean skip;
    public final CoroutineScope scope;
    /**
     * Stored under the name graph, but passed to launchDictionaryDownload in the LanguageEngine
     * position.
     */
    public final LanguageEngine graph;
    public final String languageCode;
    public final String message;
    public final MutableState loadingState;
    public final MutableState messageState;

    /**
     * kind comes last here, and the two holders arrive as loadingState and then messageState, in
     * that order.
     */
    public MenuKeyListener(boolean skip, CoroutineScope scope, LanguageEngine languageEngine, String languageCode, String message, MutableState mutableState, MutableState mutableState2, int kind) {
        this.kind = kind;
        this.skip = skip;
        this.scope = scope;
        this.graph = languageEngine;
        this.languageCode = languageCode;
        this.message = message;
        this.loadingState = mutableState;
        this.messageState = mutableState2;
    }

    @Override // Function0
    public final Object invoke() {
        boolean z = this.skip;
        CoroutineScope scope = this.scope;
        String str = this.languageCode;
        MutableState mutableState = this.loadingState;
        MutableState mutableState2 = this.messageState;
        LanguageEngine languageEngine = this.graph;
        String str2 = this.message;
        // The argument order is not the field order: the engine goes before the language code and
        // the message, and loadingState goes before messageState.
        ComposeUiKt.launchDictionaryDownload(z, scope, languageEngine, str, str2, mutableState, mutableState2);
        return Unit.INSTANCE;
    }
}
