/*
 * Wraps a one-argument callback as a no-argument function. When invoked, it calls the callback
 * with an index derived from a stored value. The variant fixed at construction picks the offset
 * and the return value.
 */
package app.ui3;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class IndexCallback implements Function0 {
    public final int variant;
    public final Function1 callback;
    public final int value;

    public IndexCallback(int value, int variant, Function1 callback) {
        this.variant = variant;
        this.callback = callback;
        this.value = value;
    }

    // Variant 0 passes the index itself, variant 1 the previous one and any other the next one.
    @Override
    public final Object invoke() {
        // Variant 0 returns Unit and the others return Boolean.TRUE. For value 3, variant 1 passes
        // 2 and variant 2 passes 4. The result is not range-checked here, so value 0 with variant
        // 1 passes -1.
        switch (variant) {
            case 0:
                {
                    Integer index = this.value;
                    this.callback.invoke(index);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Integer index = this.value - 1;
                    this.callback.invoke(index);
                    return Boolean.TRUE;
                }
            default:
                {
                    Integer index = this.value + 1;
                    this.callback.invoke(index);
                    return Boolean.TRUE;
                }
        }
    }
}
