/*
 * Holds four shared S.a_2 values, built once when the class is first initialized. Each wraps one
 * content constant with its own fixed int and false. lambda1 and lambda2 come from
 * SettingsItemContent2; lambda3 and lambda4 come from SettingsItemContent.
 */
package app.ui3;

public abstract class SingletonsB {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;
    public static final S.a_2 lambda4;

    static  {
        SettingsItemContent2 contentB1 = SettingsItemContent2.contentB1;
        lambda1 = new S.a_2(-159274010, contentB1, false);
        SettingsItemContent2 contentB2 = SettingsItemContent2.contentB2;
        lambda2 = new S.a_2(1489993236, contentB2, false);
        SettingsItemContent contentB3 = SettingsItemContent.contentB3;
        lambda3 = new S.a_2(1700818038, contentB3, false);
        SettingsItemContent contentB4 = SettingsItemContent.contentB4;
        lambda4 = new S.a_2(55071947, contentB4, false);
    }
}
