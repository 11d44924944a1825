package app.offline;

import app.ime.Language;
import app.ocr.Line;
import app.translate.ui.TranslateScreens;
import app.galretix.InstalledPack;
import cn.alsano.ime.core.UserPhrase;

import java.util.Comparator;

/**
 * Comparator whose ordering is selected by {@code kind}.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    /**
     * Kinds 1 and 3 swap the arguments, so their order is descending. Each kind casts both
     * arguments to its own type, and any unknown kind is treated as Line.
     */
    @Override
    public final int compare(Object left, Object right) {
        switch (kind) {
            case 0:
                return TranslateScreens.compareNullable(((Asset) left).path, ((Asset) right).path);
            case 1:
                return TranslateScreens.compareNullable(((UserPhrase) right).lastUsedAt, ((UserPhrase) left).lastUsedAt);
            case 2:
                return TranslateScreens.compareNullable(((UserPhrase) left).sortOrder, ((UserPhrase) right).sortOrder);
            case 3:
                return TranslateScreens.compareNullable(((InstalledPack) right).downloadedAt, ((InstalledPack) left).downloadedAt);
            case 4: {
                // Chinese sorts before every other language.
                Language zhLeft = (Language) left;
                Language zhCode = Language.ZH;
                // Every language other than ZH maps to 1, so those languages compare equal to each
                // other. Kinds 4 and 5 are identical.
                return TranslateScreens.compareNullable(zhLeft == zhCode ? 0 : 1, (Language) right == zhCode ? 0 : 1);
            }
            case 5: {
                Language zhLeft = (Language) left;
                Language zhCode = Language.ZH;
                return TranslateScreens.compareNullable(zhLeft == zhCode ? 0 : 1, (Language) right == zhCode ? 0 : 1);
            }
            default:
                return TranslateScreens.compareNullable(((Line) left).y, ((Line) right).y);
        }
    }
}
