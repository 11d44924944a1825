package app.ui3;

import app.ime.Language;
import app.ime.LanguageEngine;
import java.util.ArrayList;
import java.util.List;

public final class ListItemRemover implements R2.c_2 {
    public final boolean enabled;
    public final K.c0_2 symbols;
    public final LanguageEngine engine;
    public final Language language;
    public final List items;

    public ListItemRemover(boolean enabled, K.c0_2 symbols, LanguageEngine engine, Language language, List items) {
        this.enabled = enabled;
        this.symbols = symbols;
        this.engine = engine;
        this.language = language;
        this.items = items;
    }

    // Drops the entry at the given index and saves the remaining ones.
    @Override
    public final Object b(Object obj) {
        int index = (Integer) obj;
        // When disabled, nothing is removed and nothing is saved.
        if (this.enabled) {
            K.c0_2 symbols = this.symbols;
            Iterable current = (List) symbols.getValue();
            ArrayList remaining = new ArrayList<>();
            int position = 0;
            // An index out of range, including a negative one, removes nothing but still saves a
            // copy of the list.
            for (Object item : current) {
                if (position != index) {
                    remaining.add(item);
                }
                position++;
            }
            // A new list is saved, and the list held by symbols is never edited in place.
            KeyboardPanelKt.saveSymbols(this.engine, this.language, this.items, symbols, remaining);
        }
        return C2.C.a;
    }
}
