/*
 * Holds three S.a_2 values built once at class initialization. lambda1 comes from
 * SettingsItemContent2, and lambda2 and lambda3 from SettingsItemContent; each has its own fixed
 * int and false.
 */
package app.ui3;

public abstract class SingletonsC {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;

    static {
        SettingsItemContent2 contentC1 = SettingsItemContent2.contentC1;
        lambda1 = new S.a_2(1693853185, contentC1, false);
        SettingsItemContent contentC2 = SettingsItemContent.contentC2;
        lambda2 = new S.a_2(1047814508, contentC2, false);
        SettingsItemContent contentC3 = SettingsItemContent.contentC3;
        lambda3 = new S.a_2(535296137, contentC3, false);
    }
}
