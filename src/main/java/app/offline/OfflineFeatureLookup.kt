package app.offline

/** 按 id 查找 [OfflineFeature] 条目，找不到时返回 null。 */
object OfflineFeatureLookup {
    /**
     * This is a linear scan, so if ids repeat, the first entry wins.
     */
    @JvmStatic
    fun fromId(id: String): OfflineFeature? =
        OfflineFeature.entries.firstOrNull { it.id == id }
}
