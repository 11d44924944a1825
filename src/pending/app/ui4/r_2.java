/*
 * An H2.g_2 element keyed by b_2.s that also exposes a float r.
 */
package app.ui4;

public interface r_2 extends H2.g_2 {
    @Override
    default H2.h_2 getKey() {
        return b_2.s;
    }

    float r();
}
