package app.ui3;

/**
 * Variant 0 returns unit, and the stepping variants return true. There is no bounds check: a value
 * of 0 with variant 1 passes -1, and Integer.MAX_VALUE plus one wraps to Integer.MIN_VALUE.
 */
public final class IndexCallback implements R2.a_2 {
    public final int variant;
    public final R2.c_2 callback;
    public final int value;

    public IndexCallback(int value, int variant, R2.c_2 callback) {
        this.variant = variant;
        this.callback = callback;
        this.value = value;
    }

    // Variant 0 passes the index itself, variant 1 the previous one and any other the next one.
    @Override
    public final Object invoke() {
        switch (variant) {
            case 0:
                {
                    Integer index = this.value;
                    this.callback.b(index);
                    return C2.C.a;
                }
            case 1:
                {
                    Integer index = this.value - 1;
                    this.callback.b(index);
                    return Boolean.TRUE;
                }
            default:
                {
                    Integer index = this.value + 1;
                    this.callback.b(index);
                    return Boolean.TRUE;
                }
        }
    }
}
