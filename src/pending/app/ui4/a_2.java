/*
 * Groups shared constants with helpers for q_2 chains. The constants are left and right bias
 * alignments, e_2 values for -1 and 1, and an empty stack trace array. One helper appends an
 * l_2-wrapped block to a chain. Another folds a chain inside composer calls.
 */
package app.ui4;

public abstract class a_2 {
    public static final BiasAbsoluteAlignment a = new BiasAbsoluteAlignment(-1.0F);
    public static final BiasAbsoluteAlignment b = new BiasAbsoluteAlignment(1.0F);
    public static final e_2 c = new e_2(-1.0F);
    public static final e_2 d = new e_2(1.0F);
    public static final StackTraceElement[] e = new StackTraceElement[0];

    public static final q_2 b(q_2 modifier, R2.f_2 block) {
        return modifier.j(new l_2(block));
    }

    /**
     * Returns the chain unchanged when every element passes {@code m_2.e};
     * otherwise folds it, starting from {@code n_2.a}.
     */
    public static final q_2 c(K.p_2 composer, q_2 modifier) {
        if (modifier.a(m_2.e)) {
            return modifier;
        }
        // Each R or Q call is matched by a later p(false), and d wraps c in another such pair, so
        // the pairing must be kept.
        composer.R(1219399079);
        q_2 result = (q_2) modifier.e(n_2.a, new D0.a_2(8, composer));
        composer.p(false);
        return result;
    }

    public static final q_2 d(K.p_2 composer, q_2 modifier) {
        composer.Q(439770924);
        q_2 result = c(composer, modifier);
        composer.p(false);
        return result;
    }

    /**
     * Throws NullPointerException if either argument is null. Returns true only for the exact same
     * runtime class, so a subclass does not match.
     */
    public static final boolean a(Object first, Object second) {
        return first.getClass() == second.getClass();
    }
}
