/*
 * Holds seven shared S.a_2 values. Each is built once by the static initializer when the class is
 * first initialized and then reused by every reader. Each pairs its own fixed int with one
 * constant from SettingsItemContent or SettingsItemContent2 and passes false as the last argument.
 */
package app.ui3;

public abstract class SingletonsA {
    public static final S.a_2 lambda1;
    public static final S.a_2 lambda2;
    public static final S.a_2 lambda3;
    public static final S.a_2 lambda4;
    public static final S.a_2 lambda5;
    public static final S.a_2 lambda6;
    public static final S.a_2 lambda7;

    static {
        SettingsItemContent contentA1 = SettingsItemContent.contentA1;
        lambda1 = new S.a_2(1365785546, contentA1, false);
        SettingsItemContent contentA2 = SettingsItemContent.contentA2;
        lambda2 = new S.a_2(1760002774, contentA2, false);
        SettingsItemContent2 contentA3 = SettingsItemContent2.contentA3;
        lambda3 = new S.a_2(573152728, contentA3, false);
        SettingsItemContent contentA4 = SettingsItemContent.contentA4;
        lambda4 = new S.a_2(-849064587, contentA4, false);
        SettingsItemContent2 contentA5 = SettingsItemContent2.contentA5;
        lambda5 = new S.a_2(-2035914633, contentA5, false);
        SettingsItemContent contentA6 = SettingsItemContent.contentA6;
        lambda6 = new S.a_2(836835348, contentA6, false);
        SettingsItemContent2 contentA7 = SettingsItemContent2.contentA7;
        lambda7 = new S.a_2(-350014698, contentA7, false);
    }
}
