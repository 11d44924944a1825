/*
 * A single q_2 element. a tests the predicate on the element itself, and e applies operation to it
 * once.
 */
package app.ui4;

public interface o_2 extends q_2 {
    @Override
    default boolean a(R2.c_2 predicate) {
        return ((Boolean) predicate.b(this)).booleanValue();
    }

    @Override
    default Object e(Object initial, R2.e_2 operation) {
        return operation.invoke(initial, this);
    }
}
