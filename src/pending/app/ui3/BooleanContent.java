/*
 * Function2 content lambda that redraws one of two composables with a captured boolean. Kind 0
 * calls TranslateScreens.ListeningStatus and any other kind calls ComposeUiKt.ComposeToggle. Both
 * get flags with its low bit set and passed through d_2.W, then the composer, then the value.
 */
package app.ui3;

import K.d_2;
import K.p_2;
import app.compose.ui.ComposeUiKt;
import app.translate.ui.TranslateScreens;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BooleanContent
implements Function2 {
    public final int flags;
    public final int kind;
    public final boolean value;

    /**
     * Parameters come as flags, kind, value, and the first two are both ints. Swapping them
     * compiles but picks the wrong composable.
     */
    public BooleanContent(int n, int n2, boolean bl) {
        this.kind = n2;
        this.value = bl;
        this.flags = n;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        switch (this.kind) {
            default: {
                p_2 composer = (p_2)object;
                ((Integer)object2).intValue();
                int n = this.flags;
                // The low bit is set before d_2.W is applied. For example, flags 4 goes in as 5.
                int n2 = d_2.W(n | 1);
                boolean bl = this.value;
                ComposeUiKt.ComposeToggle(n2, composer, bl);
                return Unit.INSTANCE;
            }
            case 0: 
        }
        p_2 composer = (p_2)object;
        ((Integer)object2).intValue();
        int n = this.flags;
        // Same flag step as the other branch. Only the composable called differs.
        int n3 = d_2.W(n | 1);
        boolean bl = this.value;
        TranslateScreens.ListeningStatus(n3, composer, bl);
        return Unit.INSTANCE;
    }
}
