/*
 * Sorts items with a delegate comparator and breaks ties using a field of the items themselves.
 * The mode, fixed at construction, decides which item type is expected and which field settles
 * ties. The one-argument constructor uses mode 2, which orders chat tasks by their sort key.
 */
package app.ime;

import app.chat.ChatTask;
import app.ocr.Line;
import app.offline.SortComparator;
import app.sort.SortKey;
import app.translate.ui.TranslateScreens;
import cn.alsano.ime.core.UserPhrase;

import java.util.Comparator;

public final class ModeComparator implements Comparator {
    public final int mode;
    public final Comparator delegate;

    public ModeComparator(Comparator delegate) {
        this.mode = 2;
        this.delegate = delegate;
    }

    public ModeComparator(Comparator comparator, int mode) {
        this.mode = mode;
        this.delegate = comparator;
    }

    // Uses the delegate first and falls back to a tie-breaker chosen by mode.
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        int tiebreaker;
        switch (this.mode) {
            // In mode 0, ties are settled by phrase id. In mode 1, they are settled by a line's x
            // coordinate, boxed so compareNullable can take it.
            case 0:
                tiebreaker = ((SortComparator) this.delegate).compare(obj, obj2);
                return tiebreaker == 0 ? TranslateScreens.compareNullable(((UserPhrase) obj).id, ((UserPhrase) obj2).id) : tiebreaker;
            case 1:
                tiebreaker = ((SortComparator) this.delegate).compare(obj, obj2);
                return tiebreaker == 0 ? TranslateScreens.compareNullable(Integer.valueOf(((Line) obj).x), Integer.valueOf(((Line) obj2).x)) : tiebreaker;
            case 2:
                tiebreaker = this.delegate.compare(obj, obj2);
                if (tiebreaker == 0) {
                    SortKey key = ((ChatTask) obj).sortKey;
                    SortKey key2 = ((ChatTask) obj2).sortKey;
                    tiebreaker = SortKey.COMPARATOR.compare(key, key2);
                }
                return tiebreaker;
            // Any mode other than 0, 1 or 2 expects another ModeComparator as the delegate and
            // breaks ties by task priority. In every mode the casts throw ClassCastException when
            // the items or the delegate do not match the mode.
            default:
                tiebreaker = ((ModeComparator) this.delegate).compare(obj, obj2);
                return tiebreaker == 0 ? TranslateScreens.compareNullable(Integer.valueOf(((ChatTask) obj).priority), Integer.valueOf(((ChatTask) obj2).priority)) : tiebreaker;
        }
    }
}
