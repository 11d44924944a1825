/*
 * Pairs an X_2 value with an arbitrary object; both fields are final.
 */
package app.ui4;

import coroutine.X_2;

public final class s_2 {
    public final X_2 a;
    public final Object b;

    public s_2(X_2 a, Object b) {
        this.a = a;
        this.b = b;
    }
}
