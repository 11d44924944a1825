/*
 * Holds three S.a_2 values built once at class initialization. All three wrap SettingsItemContent2
 * constants, each paired with its own fixed int and false.
 */
package app.ui3;

public abstract class SingletonsF {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;

    static {
        SettingsItemContent2 contentF1 = SettingsItemContent2.contentF1;
        lambda1 = new S.a_2(-342421423, contentF1, false);
        SettingsItemContent2 contentF2 = SettingsItemContent2.contentF2;
        lambda2 = new S.a_2(-1754233036, contentF2, false);
        SettingsItemContent2 contentF3 = SettingsItemContent2.contentF3;
        lambda3 = new S.a_2(989286957, contentF3, false);
    }
}
