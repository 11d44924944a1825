package app.ime

/**
 * A keyboard layout choice: its language, the zh layout mode and Mongolian Latin-keyboard flag it
 * stands for (null: any), and the layout asset it loads.
 */
enum class BackupItem(
    val language: Language,
    val zhLayoutMode: Int?,
    val mvfLatinKeyboard: Boolean?,
    val layoutId: String,
) {
    ZH_QWERTY(Language.ZH, 0, null, "zh"),
    ZH_NINE(Language.ZH, 1, null, "zh_nine"),
    MVF_NATIVE(Language.MVF, null, false, "mvf"),
    MVF_LATIN(Language.MVF, null, true, "mvf_latin"),
    LATIN(Language.LATIN, null, null, "latin"),
    BO(Language.BO, null, null, "bo"),
    UG(Language.UG, null, null, "ug"),
    KK_ARAB(Language.KK_ARAB, null, null, "kk_arab"),
    MN_CYRL(Language.MN_CYRL, null, null, "mn_cyrl");

    companion object
}
