/*
 * Toggles one symbol in a language's saved symbol list in response to a click, and writes the new
 * list through KeyboardPanelKt.saveSymbols together with the engine, language, list and symbol
 * state. The size check uses the list held in symbolsState when invoke runs, not a copy taken at
 * construction.
 */
package app.ui3;

import androidx.compose.runtime.MutableState;
import app.ime.Language;
import app.ime.LanguageEngine;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/** Removes the symbol from, or adds it to, the saved symbol list while the list stays within its size bounds. */
public final class FilterListAction implements Function0<Unit> {
    public final boolean removing;
    public final String symbol;
    public final MutableState symbolsState;
    public final LanguageEngine engine;
    public final Language language;
    public final List list;

    public FilterListAction(boolean removing, String symbol, MutableState symbolsState, LanguageEngine engine, Language language, List list) {
        this.removing = removing;
        this.symbol = symbol;
        this.symbolsState = symbolsState;
        this.engine = engine;
        this.language = language;
        this.list = list;
    }

    @Override
    public final Unit invoke() {
        Language language = this.language;
        boolean removing = this.removing;
        String symbol = this.symbol;
        MutableState state = this.symbolsState;
        LanguageEngine engine = this.engine;
        List list = this.list;
        // Removal needs more than 4 entries. With 5 entries the minus call saves 4. With 4 entries
        // nothing is saved, and control falls past the adding branch because removing is true.
        if (removing) {
            List object = KeyboardPanelKt.getPRESET_PUNCTUATION();
            if (((List) state.getValue()).size() > 4) {
                KeyboardPanelKt.saveSymbols(engine, language, list, state, CollectionsKt.minus((List) state.getValue(), symbol));
                return Unit.INSTANCE;
            }
        }
        if (!removing) {
            List object = KeyboardPanelKt.getPRESET_PUNCTUATION();
            // Adding needs fewer than 12 entries. With 11 entries the plus call saves 12; with 12
            // entries the click changes nothing.
            if (((List) state.getValue()).size() < 12) {
                KeyboardPanelKt.saveSymbols(engine, language, list, state, CollectionsKt.plus((List) state.getValue(), symbol));
            }
        }
        return Unit.INSTANCE;
    }
}
