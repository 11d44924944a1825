/*
 * Block reason with code -1101 whose message names the source language for six known codes and
 * uses a generic label otherwise; the public constructor fixes the feature to OCR.
 */
package app.offline

/** 当前离线版本不支持的能力。 */
data class UnsupportedCapability private constructor(
    val feature: OfflineFeature,
    val srcLang: String,
    val dstLang: String?
) : BlockReason(
    "当前离线版本不支持${
        when (srcLang) {
            "kk_arab" -> "哈萨克语"
            "bo" -> "藏语"
            "ug" -> "维吾尔语"
            "zh" -> "中文"
            "mvf" -> "传统蒙古文"
            "mn_cyrl" -> "西里尔蒙古文"
            else -> "所选语种"
        }
    }图片识字",
    -1101
) {
    constructor(srcLang: String, dstLang: String?) : this(OfflineFeature.OCR, srcLang, dstLang)
}
