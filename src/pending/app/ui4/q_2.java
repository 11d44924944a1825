package app.ui4;

public interface q_2 {

    /**
     * n_2.a answers true here for any predicate.
     */
    boolean a(R2.c_2 predicate);

    /** Chains {@code other} after this one; appending {@code n_2.a} leaves this unchanged. */
    default q_2 j(q_2 other) {
        if (other == n_2.a) {
            return this;
        }
        return new k_2(this, other);
    }

    Object e(Object initial, R2.e_2 operation);

}
