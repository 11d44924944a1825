/*
 * Shared Function0 that does nothing and returns null, not Unit, when invoked.
 */
package ime.session2;

import kotlin.jvm.functions.Function0;

public final class NullAction implements Function0 {

    public static final NullAction INSTANCE = new NullAction();

    @Override
    public Object invoke() {
        return null;
    }

}
