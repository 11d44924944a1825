/*
 * Orders a list of positions by the Integer values stored at those positions in values, leaving
 * values itself unchanged.
 */
package ai.panel;

import java.util.Comparator;
import java.util.List;

import kotlin.comparisons.ComparisonsKt;

/* Compares indices by the values they point to; mode 0 ascending, otherwise descending. */
public final class IndexComparator implements Comparator {
    public final int mode;
    public final List values;

    public IndexComparator(int mode, List values) {
        this.mode = mode;
        this.values = values;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.mode) {
            case 0:
                {
                    int index = ((Number) a).intValue();
                    List values = this.values;
                    // Both arguments must be valid indexes into values holding Integer elements.
                    // compareValues orders null before any value. Example: values [5, 2] with
                    // indices [0, 1] sorts to [1, 0], since 5 > 2.
                    return ComparisonsKt.compareValues((Integer) values.get(index), (Integer) values.get(((Number) b).intValue()));
                }
            default:
                {
                    int index = ((Number) b).intValue();
                    List values = this.values;
                    // Swapping a and b reverses the order: with values [5, 2] the indices stay [0,
                    // 1].
                    return ComparisonsKt.compareValues((Integer) values.get(index), (Integer) values.get(((Number) a).intValue()));
                }
        }
    }
}
