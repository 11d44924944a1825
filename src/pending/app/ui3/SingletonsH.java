/*
 * Holds two S.a_2 values built once at class initialization from SettingsItemContent constants,
 * each with its own fixed int and false.
 */
package app.ui3;

public abstract class SingletonsH {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;

    static {
        SettingsItemContent contentH1 = SettingsItemContent.contentH1;
        lambda1 = new S.a_2(-2090801887, contentH1, false);
        SettingsItemContent contentH2 = SettingsItemContent.contentH2;
        lambda2 = new S.a_2(-1518883627, contentH2, false);
    }
}
