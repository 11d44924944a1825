/*
 * Provides several orderings in one Comparator, picked by kind: assets by path, user phrases by
 * last use or sort order, installed items by download time, languages with Chinese first, and OCR
 * lines by vertical position. Every case delegates to Kotlin's compareValues, which places null
 * before any non-null value.
 */
package app.offline;

import app.ime.Language;
import app.ocr.Line;
import app.galretix.GalreTixStore;
import cn.alsano.ime.core.UserPhrase;

import java.util.Comparator;

import static kotlin.comparisons.ComparisonsKt.compareValues;

/**
 * Comparator whose ordering is selected by {@code kind}.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (kind) {
            case 0:
                return compareValues(((Asset) left).getPath(), ((Asset) right).getPath());
            case 1:
                // Arguments are swapped, so the most recently used phrase comes first.
                return compareValues(((UserPhrase) right).getLastUsedAt(), ((UserPhrase) left).getLastUsedAt());
            case 2:
                return compareValues(((UserPhrase) left).getSortOrder(), ((UserPhrase) right).getSortOrder());
            case 3:
                // Swapped arguments put the latest download first.
                return compareValues(((GalreTixStore.Installed) right).getDownloadedAt(), ((GalreTixStore.Installed) left).getDownloadedAt());
            case 4: {
                // Chinese sorts before every other language.
                Language zhLeft = (Language) left;
                Language zhCode = Language.ZH;
                // Maps ZH to 0 and anything else to 1: ZH against EN gives a negative result,
                // while two non-Chinese languages compare equal.
                return compareValues(zhLeft == zhCode ? 0 : 1, (Language) right == zhCode ? 0 : 1);
            }
            // Same ordering as kind 4.
            case 5: {
                Language zhLeft = (Language) left;
                Language zhCode = Language.ZH;
                return compareValues(zhLeft == zhCode ? 0 : 1, (Language) right == zhCode ? 0 : 1);
            }
            default:
                // Any kind other than 0 to 5 orders lines by ascending y.
                return compareValues(((Line) left).getY(), ((Line) right).getY());
        }
    }
}
