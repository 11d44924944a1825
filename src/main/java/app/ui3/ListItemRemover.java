/*
 * Removes one entry by index from the list held in a MutableState. It hands the shortened copy,
 * with the engine, language and items, to KeyboardPanelKt.saveSymbols.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import app.ime.Language;
import app.ime.LanguageEngine;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListItemRemover implements Function1 {
    public final boolean enabled;
    public final MutableState symbols;
    public final LanguageEngine engine;
    public final Language language;
    public final List items;

    public ListItemRemover(boolean enabled, MutableState symbols, LanguageEngine engine, Language language, List items) {
        this.enabled = enabled;
        this.symbols = symbols;
        this.engine = engine;
        this.language = language;
        this.items = items;
    }

    // Drops the entry at the given index and saves the remaining ones.
    @Override
    public final Object invoke(Object obj) {
        int index = (Integer) obj;
        // When enabled is false the call changes nothing and saveSymbols is not called.
        if (this.enabled) {
            MutableState symbols = this.symbols;
            Iterable current = (List) symbols.getValue();
            ArrayList remaining = new ArrayList<>();
            // position counts every element, so only the element whose position equals index is
            // skipped. An index below 0 or past the end skips nothing and saves an equal copy. For
            // [a, b, c] and index 1, remaining becomes [a, c].
            int position = 0;
            for (Object item : current) {
                if (position != index) {
                    remaining.add(item);
                }
                position++;
            }
            KeyboardPanelKt.saveSymbols(this.engine, this.language, this.items, symbols, remaining);
        }
        return Unit.INSTANCE;
    }
}
