/*
 * Holds four S.a_2 values created once when the class is first initialized and shared by all
 * readers. lambda1 and lambda2 wrap SettingsItemContent2 constants, and lambda3 and lambda4 wrap
 * SettingsItemContent constants, each with its own fixed int and false.
 */
package app.ui3;

public abstract class SingletonsE {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;
    public static final S.a_2 lambda4;

    static {
        SettingsItemContent2 contentE1 = SettingsItemContent2.contentE1;
        lambda1 = new S.a_2(1726657432, contentE1, false);
        SettingsItemContent2 contentE2 = SettingsItemContent2.contentE2;
        lambda2 = new S.a_2(-1028145199, contentE2, false);
        SettingsItemContent contentE3 = SettingsItemContent.contentE3;
        lambda3 = new S.a_2(1071724872, contentE3, false);
        SettingsItemContent contentE4 = SettingsItemContent.contentE4;
        lambda4 = new S.a_2(-1642821791, contentE4, false);
    }
}
