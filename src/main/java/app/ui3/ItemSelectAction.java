package app.ui3;

import app.ime.Language;
import app.ime.LanguageEngine;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 makes item the active language by its code and returns Unit. Other kinds return the
 * engine spec for item.
 */
public final class ItemSelectAction
implements Function0 {
    public final Language item;
    public final LanguageEngine manager;
    public final int kind;

    public ItemSelectAction(LanguageEngine languageEngine, Language language, int n) {
        this.kind = n;
        this.manager = languageEngine;
        this.item = language;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                return this.manager.engineSpecFor(this.item);
            }
            case 0: 
        }
        LanguageEngine languageEngine = this.manager;
        Language language = this.item;
        String string2 = language.getCode();
        languageEngine.getSettings().setActiveLanguage(string2);
        return Unit.INSTANCE;
    }
}
