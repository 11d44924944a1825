/*
 * Holds one S.a_2, built once at class initialization from SettingsItemContent2.contentD1.
 */
package app.ui3;

public abstract class SingletonsD {
    public static final S.a_2 lambda1;

    static {
        SettingsItemContent2 contentD1 = SettingsItemContent2.contentD1;
        lambda1 = new S.a_2(1085789631, contentD1, false);
    }
}
