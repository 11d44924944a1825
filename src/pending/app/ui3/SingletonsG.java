/*
 * Holds four shared S.a_2 values built once when the class is first initialized. lambda1 to
 * lambda3 wrap SettingsItemContent constants and lambda4 wraps a SettingsItemContent2 constant,
 * each with its own fixed int and false.
 */
package app.ui3;

public abstract class SingletonsG {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;
    public static final S.a_2 lambda4;

    static {
        SettingsItemContent contentG1 = SettingsItemContent.contentG1;
        lambda1 = new S.a_2(-575015587, contentG1, false);
        SettingsItemContent contentG2 = SettingsItemContent.contentG2;
        lambda2 = new S.a_2(2040662763, contentG2, false);
        SettingsItemContent contentG3 = SettingsItemContent.contentG3;
        lambda3 = new S.a_2(-464568059, contentG3, false);
        SettingsItemContent2 contentG4 = SettingsItemContent2.contentG4;
        lambda4 = new S.a_2(-1638410276, contentG4, false);
    }
}
