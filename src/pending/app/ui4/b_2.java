/*
 * Holds a singleton key s and shared alignment constants. There are nine i_2 values, one for each
 * pairing of -1, 0 and 1 on two axes, and three h_2 and three g_2 values for -1, 0 and 1.
 */
package app.ui4;

public final class b_2 implements H2.h_2 {
    public static final i_2 d = new i_2(-1.0F, -1.0F);
    public static final i_2 e = new i_2(0.0F, -1.0F);
    public static final i_2 f = new i_2(1.0F, -1.0F);
    public static final i_2 g = new i_2(-1.0F, 0.0F);
    public static final i_2 h = new i_2(0.0F, 0.0F);
    public static final i_2 i = new i_2(1.0F, 0.0F);
    public static final i_2 j = new i_2(-1.0F, 1.0F);
    public static final i_2 k = new i_2(0.0F, 1.0F);
    public static final i_2 l = new i_2(1.0F, 1.0F);
    public static final h_2 m = new h_2(-1.0F);
    public static final h_2 n = new h_2(0.0F);
    public static final h_2 o = new h_2(1.0F);
    public static final g_2 p = new g_2(-1.0F);
    public static final g_2 q = new g_2(0.0F);
    public static final g_2 r = new g_2(1.0F);
    /**
     * r_2 returns s as its key, so every r_2 element shares this one key object.
     */
    public static final b_2 s = new b_2();
}
