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
    public final boolean settings;
    public final CoroutineScope secondState;
    public final LanguageEngine firstState;
    public final String context;
    public final String state;
    public final MutableState fontScaleComposable;
    public final MutableState sizesComposable;

    public MenuKeyListener(boolean z, CoroutineScope scope, LanguageEngine languageEngine, String str, String str2, MutableState mutableState, MutableState mutableState2, int kind) {
        this.kind = kind;
        this.settings = z;
        this.secondState = scope;
        this.firstState = languageEngine;
        this.context = str;
        this.state = str2;
        this.fontScaleComposable = mutableState;
        this.sizesComposable = mutableState2;
    }

    @Override // Function0
    public final Object invoke() {
        boolean z = this.settings;
        CoroutineScope scope = this.secondState;
        String str = this.context;
        MutableState mutableState = this.fontScaleComposable;
        MutableState mutableState2 = this.sizesComposable;
        LanguageEngine languageEngine = this.firstState;
        String str2 = this.state;
        // Arguments go in constructor order, even though the field names do not match what the
        // fields hold.
        ComposeUiKt.launchDictionaryDownload(z, scope, languageEngine, str, str2, mutableState, mutableState2);
        return Unit.INSTANCE;
    }
}
