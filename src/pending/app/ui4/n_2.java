/*
 * Represents the empty q_2 chain. a passes any predicate, j returns the other chain unchanged, and
 * e returns initial without calling operation.
 */
package app.ui4;

public final class n_2 implements q_2 {
    public static final n_2 a = new n_2();

    @Override
    public final boolean a(R2.c_2 predicate) {
        return true;
    }

    @Override
    public final q_2 j(q_2 other) {
        return other;
    }

    @Override
    public final Object e(Object initial, R2.e_2 operation) {
        return initial;
    }

    @Override
    public final String toString() {
        return "Modifier";
    }
}
