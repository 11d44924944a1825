package app.ime

/** 语言查找公开工具。 */
fun BackupItem.Companion.findLanguageOption(language: Language, placementPreference: Int, usesTraditionalIME: Boolean): BackupItem {
    // 未设置的条件(null)匹配任意值
    return BackupItem.entries.first { item ->
        item.language == language &&
            (item.zhLayoutMode == null || item.zhLayoutMode == placementPreference) &&
            (item.mvfLatinKeyboard == null || item.mvfLatinKeyboard == usesTraditionalIME)
    }
}
