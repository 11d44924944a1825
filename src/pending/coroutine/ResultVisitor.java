/*
 * Single-method callback that takes an InlineCalculationCompanion and an integer index.
 */
package coroutine;

import util.list.InlineCalculationCompanion;

public interface ResultVisitor {
    void visit(InlineCalculationCompanion companion, int index);
}
